/*
 * Stand-in for the Facebook SDK's session object (a sign-in service, not rebuilt). Its accounts
 * are the list in stubs/facebook/accounts.txt (system property facebook.accounts names another
 * file). authorize signs in the account whose id the system property facebook.account names; with
 * none, the user cancels. An access token names the account it was issued for.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;

public class Facebook {

	private static final long TOKEN_LIFE = 60L * 24 * 60 * 60 * 1000;

	private String accessToken;
	private long accessExpires;

	public Facebook(String appId) {
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public boolean isSessionValid() {
		return accessToken != null
				&& (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	/** The authorize step answers later on the main thread, as the real dialog does. */
	public void authorize(Activity activity, String[] permissions, final DialogListener listener) {
		final String id = System.getProperty("facebook.account", "");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (account(id) == null) {
					listener.onCancel();
					return;
				}
				accessToken = id + "-" + UUID.randomUUID();
				accessExpires = System.currentTimeMillis() + TOKEN_LIFE;
				listener.onComplete(new Bundle());
			}
		});
	}

	/** The stand-in's authorize step needs no activity result. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/** The account line (id, name, first_name, last_name, email) with this id, or null. */
	public static String[] account(String id) {
		try {
			for (String line : Files.readAllLines(Paths.get(System.getProperty(
					"facebook.accounts", "stubs/facebook/accounts.txt")), StandardCharsets.UTF_8)) {
				String[] fields = line.split("\\|");
				if (!line.startsWith("#") && fields.length == 5 && fields[0].equals(id))
					return fields;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
