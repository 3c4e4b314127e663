/*
 * Drives the account flows through the real screens. Stored Facebook credentials are written to
 * the app's preferences before launch, the facebook.account property names the account the
 * Facebook sign-in returns, and the backend keeps the profile. Helpers open the account screen,
 * press the Facebook button and submit the profile form. Each test then waits with run and checks
 * LoginManager, the preferences, toasts and dialogs.
 */
package com.valrorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.valrorix.constants.GENERAL_CONST;

import org.junit.Test;

/** Jobs 5 and 11 to 14: Facebook sign-in, the account screen, the profile and sign-out. */
public class AccountTest extends AppTestBase {

	private SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE; this is the same preferences file the app keeps its credentials
		// in.
		return host.app.getSharedPreferences(GENERAL_CONST.PREFS_NAME, 0);
	}

	private String text(int id) {
		return ((EditText) host.activity().findViewById(id)).getText().toString();
	}

	private void edit(String name, String email) {
		((EditText) host.activity().findViewById(R.id.fld_user_name)).setText(name);
		((EditText) host.activity().findViewById(R.id.fld_user_email)).setText(email);
		host.activity().findViewById(R.id.btn_user_save).performClick();
	}

	/** Launch, the "Sign in" menu item, then the Facebook button. */
	private void openAccountAndPressFacebook() throws Exception {
		launchToMain();
		shadowOf(host.activity()).clickMenuItem(GENERAL_CONST.MENU_SIGN_IN);
		run(() -> host.activity() instanceof MyAccountActivity);
		host.activity().findViewById(R.id.btn_login_fb).performClick();
	}

	private void signInWithFacebook() throws Exception {
		// The property must be set before the button is pressed; without it the sign-in fails, as
		// the cancelled test shows.
		System.setProperty("facebook.account", "100001");
		openAccountAndPressFacebook();
		// The profile form shows only after the sign-in reply has been handled.
		run(() -> host.activity().findViewById(R.id.layout_login).getVisibility() == View.VISIBLE);
	}

	@Test
	public void storedValidTokenSignsInWithoutAuthorizing() throws Exception {
		// A token still valid for an hour skips authorizing; its "100002" prefix is the account it
		// belongs to, which gives the name and FB ID checked below.
		prefs().edit().putString("access_token", "100002-stored")
				.putLong("access_expires", System.currentTimeMillis() + 3600000).commit();
		launchToMain();
		assertEquals("Omer Katz", LoginManager.getInstance().myUserObj.name);
		assertEquals("100002-stored", prefs().getString("access_token", ""));
		assertTrue(LoginManager.getInstance().fb_login);
		assertEquals("100002", mixpanelPeopleSet("FB ID"));
	}

	@Test
	public void expiredTokenGoesThroughAuthorize() throws Exception {
		// The token expired a second ago, so authorizing runs with account 100001 and stores a new
		// token starting "100001-".
		System.setProperty("facebook.account", "100001");
		prefs().edit().putString("access_token", "100002-old")
				.putLong("access_expires", System.currentTimeMillis() - 1000).commit();
		launchToMain();
		assertEquals("Dana Levi", LoginManager.getInstance().myUserObj.name);
		assertTrue(prefs().getString("access_token", "").startsWith("100001-"));
	}

	@Test
	public void facebookButtonSwitchesToTheProfileForm() throws Exception {
		signInWithFacebook();
		assertEquals("Dana Levi", text(R.id.fld_user_name));
		assertEquals("dana.levi@example.com", text(R.id.fld_user_email));
		assertEquals(View.GONE, host.activity().findViewById(R.id.layout_not_login).getVisibility());
	}

	@Test
	public void cancelledFacebookSignInFailsToConnect() throws Exception {
		// No account property is set here, so the Facebook sign-in does not complete.
		openAccountAndPressFacebook();
		run(() -> dialog("Facebook Login") != null);
		assertEquals("Failed to connect ...", shadowOf(dialog("Facebook Login")).getMessage().toString());
	}

	@Test
	public void profileEditIsCheckedThenStored() throws Exception {
		signInWithFacebook();
		// A one-letter name and an address without a domain are each refused with a toast that
		// shows at once, with no waiting; the third edit goes through.
		edit("D", "dana@example.com");
		assertTrue(toast("The name is too short"));
		edit("Dana L", "dana@");
		assertTrue(toast("The Email not valid"));
		edit("Dana L", "dana@example.com");
		run(() -> toast("The update was successful"));
		assertEquals("dana@example.com", LoginManager.getInstance().myUserObj.email);

		// Dropping the sign-in in memory and launching again reads the name back from the server,
		// which shows the edit was stored there.
		LoginManager.getInstance().destroy();
		launchToMain();
		assertEquals("Dana L", LoginManager.getInstance().myUserObj.name);
	}

	@Test
	public void failedUpdateSaysSo() throws Exception {
		signInWithFacebook();
		// A token the server does not know makes the update fail, and the name in memory must stay
		// as it was.
		LoginManager.getInstance().token = "not-my-token";
		edit("Dana L", "dana@example.com");
		run(() -> dialog("Server Error") != null);
		assertEquals("Dana Levi", LoginManager.getInstance().myUserObj.name);
	}

	@Test
	public void signOutClearsCredentialsAndSignsInAFreshDevice() throws Exception {
		signInWithFacebook();
		String userId = LoginManager.getInstance().myUserObj.userId;
		Activity account = host.activity();
		account.findViewById(R.id.btn_sign_out).performClick();
		// Sign-out finishes the account screen at once, before any waiting.
		assertTrue(account.isFinishing());
		assertFalse(prefs().contains("access_token"));
		run(() -> host.activity() instanceof MainActivity);
		// Main then signs in a new device account, so the user id differs and the Facebook sign-in
		// is gone.
		assertNotEquals(userId, LoginManager.getInstance().myUserObj.userId);
		assertFalse(LoginManager.getInstance().fb_login);
	}
}
