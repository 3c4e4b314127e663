/*
 * Checks e-mail text and turns HTML-escaped server text back into plain text.
 */
package com.valrorix.utilities;

import android.util.Patterns;

public class StringUtil {

	public static boolean isEmailValid(String email) {
		// The whole text must match, so an empty string is invalid.
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * The server sends user text HTML-escaped. "&amp;" is undone last, so "&amp;lt;" comes back
	 * as "&lt;" and not as "<".
	 */
	public static String replaceFromServer(String str) {
		return str.replace("&lt;", "<")
				.replace("&gt;", ">")
				.replace("&quot;", "\"")
				.replace("&#39;", "'")
				.replace("&amp;", "&");
	}
}
