/*
 * Checks application start and launch: the UserInfo analytics event, the image loader, the device
 * account kept from one launch to the next, and the click event that Main queues when destroyed.
 */
package com.valrorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrorix.constants.GENERAL_CONST;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 1, 2 and 15: the application's start, the device sign-in at launch, analytics. */
public class AppTest extends AppTestBase {

	@Test
	public void applicationStartQueuesUserInfoAndInitialisesImageLoader() throws Exception {
		// The display size is recorded as two whole numbers joined by a slash.
		assertTrue(mixpanelEvent("UserInfo").getString("Display size").matches("\\d+/\\d+"));
		assertTrue(ImageLoader.getInstance().isInited());
	}

	@Test
	public void launchSignsInADeviceAccountAndALaterLaunchTheSameOne() throws Exception {
		launchToMain();
		SharedPreferences prefs = host.app.getSharedPreferences(GENERAL_CONST.PREFS_NAME, 0);
		String userId = prefs.getString("user_id", "");
		assertNotEquals("", userId);
		// The stored app token is the same as the one in memory.
		assertEquals(LoginManager.getInstance().token, prefs.getString("app_token", ""));

		LoginManager.getInstance().destroy();
		launchToMain();
		// The relaunch reads the stored account instead of signing in a new one.
		assertEquals(userId, LoginManager.getInstance().myUserObj.userId);
	}

	@Test
	public void mainQueuesItsLastClickWhenDestroyed() throws Exception {
		launchToMain();
		MainActivity main = (MainActivity) host.activity();
		main.findViewById(R.id.btn_main_create).performClick();
		main.findViewById(R.id.btn_main_join).performClick();
		host.current.destroy();
		// Only the last click, Join, is queued, and only once Main is destroyed.
		assertEquals("Join", mixpanelEvent("User Action").getString("Click Btn"));
	}
}
