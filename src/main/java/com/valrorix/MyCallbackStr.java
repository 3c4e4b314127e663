/*
 * Callback for passing a string result back from asynchronous work.
 */
package com.valrorix;

public interface MyCallbackStr {
	public void callbackCall(String result);
}
