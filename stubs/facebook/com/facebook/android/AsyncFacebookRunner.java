/*
 * Stand-in for the Facebook SDK's asynchronous Graph API runner (a sign-in service, not
 * rebuilt). It answers "me" on a background thread with the profile of the account that the
 * session's token was issued for, or a JSON object with "error" when there is no valid token.
 */
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncFacebookRunner {

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public interface RequestListener {
		void onComplete(String response, Object state);
	}

	public void request(final String graphPath, final RequestListener listener) {
		new Thread(new Runnable() {
			public void run() {
				listener.onComplete(answer(graphPath), null);
			}
		}).start();
	}

	private String answer(String graphPath) {
		String token = facebook.getAccessToken();
		String[] account = null;
		if ("me".equals(graphPath) && facebook.isSessionValid())
			account = Facebook.account(token.substring(0, Math.max(0, token.indexOf('-'))));
		try {
			if (account == null)
				return new JSONObject().put("error", new JSONObject().put("message",
						"An active access token must be used")).toString();
			return new JSONObject().put("id", account[0]).put("name", account[1])
					.put("first_name", account[2]).put("last_name", account[3])
					.put("email", account[4]).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
