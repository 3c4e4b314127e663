/*
 * Stand-in for the BugSense crash reporter, which no package registry serves. It sends nothing:
 * each call only logs what it is given, so the app's own code runs unchanged.
 */
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

public class BugSenseHandler {

	private static final String TAG = "BugSenseHandler";

	public static void initAndStartSession(Context context, String apiKey) {
		Log.i(TAG, "session started, key " + apiKey);
	}

	public static void closeSession(Context context) {
		Log.i(TAG, "session closed");
	}

	public static void sendEvent(String event) {
		Log.i(TAG, "event: " + event);
	}

	public static void sendException(Exception e) {
		Log.w(TAG, "exception", e);
	}
}
