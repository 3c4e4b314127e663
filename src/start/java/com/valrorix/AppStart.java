/*
 * Runs the app once from its launcher against a fresh backend and prints where it ended: the
 * screen, its texts, any open dialog and the signed-in user.
 */
package com.valrorix;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start: the backend replacement on a free port of 127.0.0.1, then the app under
 * Robolectric from its launcher until the launch settles, then the screen reached.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		AppHost host = new AppHost();
		System.out.println("Backend replacement at " + host.backend.url());
		host.launch();
		// The launch settles on MainActivity or on a dialog, such as a connection or update error.
		// The result is not checked, so after 25 s the current screen is printed anyway.
		host.runUntil(() -> host.activity() instanceof MainActivity
				|| (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()), 25000);
		System.out.println("Screen: " + host.activity().getClass().getSimpleName());
		System.out.println("Shows: " + AppHost.texts(host.activity().getWindow().getDecorView()));
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
			System.out.println("Dialog: " + AppHost.texts(dialog.getWindow().getDecorView()));
		// The user line appears only when the launch signed someone in.
		if (LoginManager.getInstance().IsUserLogin())
			System.out.println("Signed in: user " + LoginManager.getInstance().myUserObj.userId
					+ " (" + LoginManager.getInstance().myUserObj.name + ")");
		host.backend.stop();
	}
}
