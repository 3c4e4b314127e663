/*
 * Shows a titled message dialog over the activity given at construction.
 */
package com.valrorix.utilities;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * The error dialog of every screen: a title, a message and one "Close" button that closes it.
 */
public class ErrorAlert {

	private Activity activity;

	public ErrorAlert(Activity activity) {
		this.activity = activity;
	}

	public void showErrorDialog(String title, String message) {
		// A null listener still closes the dialog when Close is pressed.
		new AlertDialog.Builder(activity)
			.setTitle(title)
			.setMessage(message)
			.setNegativeButton("Close", null)
			.show();
	}
}
