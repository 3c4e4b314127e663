package com.valrorix.utilities;

import com.facebook.android.AsyncFacebookRunner;

/**
 * Base of the app's Facebook request listeners; each overrides onComplete.
 */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {
}
