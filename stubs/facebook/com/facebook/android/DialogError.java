/* Stand-in for the Facebook SDK's dialog error (a sign-in service, not rebuilt). */
package com.facebook.android;

public class DialogError extends Exception {
}
