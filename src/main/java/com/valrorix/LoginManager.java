/*
 * Process-wide singleton that holds the login state: server token, user objects and the Facebook
 * session. checkUserLogin returns YES when already logged in, otherwise starts an async login and
 * returns WAIT. With a stored Facebook token it validates or re-authorizes the session, fetches
 * the "me" profile and then authenticates with the Facebook id; without one it authenticates with
 * the device's ANDROID_ID and stored app token. authenticateUserComp stores the token and user id
 * and reports the result once through callback. workAct and mPrefs are used unchecked there, so
 * setWorkAct and setmPrefs must come first.
 */
package com.valrorix;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import com.bugsense.trace.BugSenseHandler;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.valrorix.constants.ERROR_CODE;
import com.valrorix.constants.GENERAL_CONST;
import com.valrorix.dataObj.UserObj;
import com.valrorix.utilities.BaseRequestListener;
import com.valrorix.utilities.SendPostData;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LoginManager {
	private static LoginManager instance = null;

	public UserObj myUserObj;
	public UserObj FBUserObj;
	public String token;
	/**
	 * One-shot listener: every path that reports a result through it sets it to null afterwards.
	 */
	public MyCallbackStr callback;

	public Facebook facebook = new Facebook(GENERAL_CONST.APP_ID_FB);
	public AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(facebook);
	/**
	 * Set true only after the "me" profile has been parsed successfully.
	 */
	public Boolean fb_login = false;

	private SharedPreferences mPrefs;

	private Activity workAct;

	private String passHash;

	/**
	 * Created lazily; destroy() clears it so the next call builds a fresh instance.
	 */
	public static LoginManager getInstance() {
		if (instance == null)
			instance = new LoginManager();

		return instance;
	}

	public void setWorkAct(Activity activity) {
		workAct = activity;
	}

	public void setmPrefs(SharedPreferences mPrefs) {
		this.mPrefs = mPrefs;
	}

	/**
	 * authenticateUser creates myUserObj before the server replies, so the token is what marks a
	 * completed login.
	 */
	public Boolean IsUserLogin() {
		if (myUserObj == null || token == null)
			return false;
		return true;
	}

	public int checkUserLogin() {
		int result;

		if (IsUserLogin()) {
			result = ERROR_CODE.YES;
		} else {
			// Login with existing data
			// Generate android unique
			String android_unique_id = Settings.Secure.getString(workAct
					.getBaseContext().getContentResolver(),
					Settings.Secure.ANDROID_ID);
			// Defaults are empty strings, so a first launch sends an empty app token and user id.
			String app_token = mPrefs.getString("app_token", "");
			String user_id = mPrefs.getString("user_id", "");
			// fb
			String access_token = mPrefs.getString("access_token", null);
			long expires = mPrefs.getLong("access_expires", 0);
			if (access_token != null) {
				facebook.setAccessToken(access_token);
				// 0 means no expiry was stored, so it is left unset.
				if (expires != 0) {
					facebook.setAccessExpires(expires);
				}
				if (facebook.isSessionValid()) {
					// Login ok
					requestUserData();
				} else {
					// Need Facebook Login
					facebook.authorize(workAct, new String[] {
							"user_about_me", "email", "publish_actions",
							"publish_stream", "read_stream" },
							new Facebook.DialogListener() {
								@Override
								public void onComplete(Bundle values) {
									SharedPreferences.Editor editor = mPrefs
											.edit();
									editor.putString("access_token",
											facebook.getAccessToken());
									editor.putLong("access_expires",
											facebook.getAccessExpires());
									editor.commit();
									requestUserData();
								}

								@Override
								public void onFacebookError(FacebookError e) {
									BugSenseHandler
											.sendEvent("checkUserLogin() fasebook - onFacebookError() msg:"
													+ e.getMessage());
									callback.callbackCall(ERROR_CODE.SERVER_ERROR);
									callback = null;
								}

								@Override
								public void onError(DialogError e) {
									BugSenseHandler
											.sendEvent("checkUserLogin() fasebook - DialogError() msg:"
													+ e.getMessage());
									callback.callbackCall(ERROR_CODE.SERVER_ERROR);
									callback = null;
								}

								@Override
								public void onCancel() {
									BugSenseHandler
											.sendEvent("checkUserLogin() fasebook - onCancel()");
									callback.callbackCall(ERROR_CODE.SERVER_ERROR);
									callback = null;
								}
							});
				}
			} else {
				authenticateUser(android_unique_id, app_token, user_id, "");
			}
			// WAIT is returned for every login path; the real outcome arrives through callback.
			result = ERROR_CODE.WAIT;
		}

		return result;
	}
	
	/**
	 * Unlike checkUserLogin, runs only with a callback and prefs present, always goes through
	 * Facebook, and applies the stored token and expiry independently.
	 */
	public void checkFacebookLogin() {
		if(callback!=null && mPrefs!=null){
			// fb
			String access_token = mPrefs.getString("access_token", null);
			long expires = mPrefs.getLong("access_expires", 0);
			if (access_token != null) {
				facebook.setAccessToken(access_token);
			}
			if (expires != 0) {
				facebook.setAccessExpires(expires);
			}
			if (!facebook.isSessionValid()) {
				// Need Facebook Login
				facebook.authorize(workAct, new String[] { "user_about_me",
						 "email", "publish_actions", "publish_stream",
						 "read_stream" }, new Facebook.DialogListener() {
						 @Override
						 public void onComplete(Bundle values) {
						 // Persisting the new token and expiry lets the next checkUserLogin reuse
						 // the session.
						 SharedPreferences.Editor editor = mPrefs.edit();
						 editor.putString("access_token",
						 facebook.getAccessToken());
						 editor.putLong("access_expires",
						 facebook.getAccessExpires());
						 editor.commit();
						 requestUserData();
						 }
						
						 @Override
						 public void onFacebookError(FacebookError e) {
						 callback.callbackCall(ERROR_CODE.SERVER_ERROR);
						 callback = null;
						 }
						
						 @Override
						 public void onError(DialogError e) {
						 callback.callbackCall(ERROR_CODE.SERVER_ERROR);
						 callback = null;
						 }
						
						 @Override
						 public void onCancel() {
						 callback.callbackCall(ERROR_CODE.SERVER_ERROR);
						 callback = null;
						 }
						 });
				} else {
					// User is login
					requestUserData();
				}
		}else{
			BugSenseHandler.sendEvent("Facebook Login Failed callback==null || mPrefs==null");
		}
	}

	// Request user data
	public void requestUserData() {
		mAsyncRunner
				.request("me", new LoginManager.UserRequestListener());
	}

	public class UserRequestListener extends BaseRequestListener {
		@Override
		public void onComplete(final String response, final Object state) {
			// A profile reply with no callback waiting is ignored.
			if (callback != null) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(response);
					// An "error" key in the profile response counts as a failed login.
					if (jsonObject.has("error")) {

						callback.callbackCall(ERROR_CODE.SERVER_ERROR);
						callback = null;
						fb_login = false;
					} else {
						FBUserObj = new UserObj();

						FBUserObj.name = jsonObject.getString("name");
						FBUserObj.first_name = jsonObject
								.getString("first_name");
						FBUserObj.last_name = jsonObject
								.getString("last_name");
						FBUserObj.email = jsonObject.getString("email");
						FBUserObj.fb_id = jsonObject.getString("id");
						FBUserObj.photo_url = "";
						fb_login = true;
						// Login the user with Facebook Data and app token
						String user_id = mPrefs.getString("user_id", "");
						authenticateUser("", "", user_id,
								FBUserObj.fb_id);
					}

				} catch (JSONException e) {
					fb_login = false;
					e.printStackTrace();
					callback.callbackCall(ERROR_CODE.SERVER_ERROR);
					callback = null;
				} catch (Exception e) {
					fb_login = false;
					callback.callbackCall(ERROR_CODE.SERVER_ERROR);
					callback = null;
				}
			}
		}
	}

	public void authenticateUser(String android_id, String app_token,
			String user_id, String fb_id) {
		// Get version code
		int version_code = 0;
		try {
			version_code = workAct.getPackageManager().getPackageInfo(
					workAct.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}

		myUserObj = new UserObj();
		// The email field carries the device id until a successful reply replaces it with
		// user_email or "".
		myUserObj.email = android_id;
		myUserObj.fb_id = fb_id;
		final ArrayList<NameValuePair> arguments = new ArrayList<NameValuePair>();
		arguments.add(new BasicNameValuePair("android_id", android_id));
		arguments.add(new BasicNameValuePair("app_token", app_token));
		arguments.add(new BasicNameValuePair("user_id", user_id));
		arguments.add(new BasicNameValuePair("fb_id", fb_id));
		arguments.add(new BasicNameValuePair("versionCode", "" + version_code));
		// fb_token is added only when fb_id is longer than one character, so the device-id path,
		// which passes "", never sends it.
		if (facebook !=null && fb_id.length() > 1) {
			arguments.add(new BasicNameValuePair("fb_token", facebook
					.getAccessToken()));
		}

		final SendPostData sender = new SendPostData();
		sender.callback = new MyCallbackStr() {
			@Override
			public void callbackCall(String str) {
				authenticateUserComp(str);
			}
		};

		// Dispatching through the work activity's UI thread lets authenticateUser be called from
		// any thread.
		workAct.runOnUiThread(new Runnable() {
			public void run() {
				sender.sendPostRequest("webServ/GuestAuthenticateUser.ashx",
						arguments);
			}
		});
	}

	private void authenticateUserComp(String str) {
		String result_code;

		// A null or empty reply is reported as SERVER_ERROR.
		if (str != null && str != "") {
			try {
				SharedPreferences.Editor editor = mPrefs.edit();
				JSONObject json_data = (JSONObject) new JSONTokener(str)
						.nextValue();
				// On success the token and user id are saved for the next start; on any other code
				// myUserObj is cleared so IsUserLogin is false, and all four keys are wiped so the
				// next checkUserLogin uses the device-id path.
				if (json_data.getString("errorCode").equals(ERROR_CODE.OK)) {
					token = json_data.getString("token");
					myUserObj.userId = json_data.getString("user_id");
					myUserObj.name = json_data.getString("user_name");
					if (json_data.has("user_email")) {
						myUserObj.email = json_data.getString("user_email");
					} else {
						myUserObj.email = "";
					}
					result_code = ERROR_CODE.OK;
					// Store app_token
					editor.putString("app_token", token);
					// store userId
					editor.putString("user_id", myUserObj.userId);
					editor.commit();

				} else {
					myUserObj = null;
					result_code = json_data.getString("errorCode");
					// Clean stuff
					editor.remove("app_token").commit();
					editor.remove("user_id").commit();
					editor.remove("access_token").commit();
					editor.remove("access_expires").commit();
				}
			} catch (JSONException e) {
				result_code = ERROR_CODE.SERVER_ERROR;
			} catch (Exception e) {
				result_code = ERROR_CODE.SERVER_ERROR;
			}
		} else {
			result_code = ERROR_CODE.SERVER_ERROR;
		}
		// The code is reported once and the callback is cleared.
		if (callback != null) {
			callback.callbackCall(result_code);
			callback = null;
		}
	}

	/**
	 * Clears memory and preferences but keeps the Facebook object and this instance.
	 */
	public void logOut() {
		myUserObj = null;
		FBUserObj = null;

		token = null;

		fb_login = false;

		SharedPreferences.Editor editor = mPrefs.edit();
		editor.remove("app_token").commit();
		editor.remove("user_id").commit();
		editor.remove("access_token").commit();
		editor.remove("access_expires").commit();
	}

	/**
	 * Called from BaseActivity.onExit; dropping instance means the next getInstance builds a new
	 * Facebook object, and prefs and the work activity must be set again.
	 */
	public void destroy() {
		facebook = null;
		mAsyncRunner = null;
		myUserObj = null;
		FBUserObj = null;
		token = null;
		callback = null;
		mPrefs = null;
		instance = null;
	}
}
