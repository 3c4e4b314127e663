/*
 * Callback for passing a Uri result back to its caller.
 */
package com.valrorix;

import android.net.Uri;

public interface MyCallbackUri {
	public void callbackUri(Uri uri);
}
