/*
 * Sets up every app test: each gets its own backend and AppHost and starts with no sign-in, and
 * afterwards the backend is stopped and the test properties cleared. run wraps AppHost.runUntil
 * with a 15-second limit and a failing assertion. The toast and dialog helpers read the latest
 * ones from Robolectric's shadows. The Mixpanel helpers read the SQLite database its worker writes
 * and wait until a matching record appears.
 */
package com.valrorix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Each test: a new backend replacement, no login state, the app under AppHost. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected AppHost host;

	@Before
	public void setUpHost() throws Exception {
		// LoginManager's instance is shared through getInstance, so a sign-in left by an earlier
		// test is dropped first.
		LoginManager.getInstance().destroy();
		host = new AppHost();
	}

	@After
	public void stopBackend() {
		host.backend.stop();
		// Properties that tests set are cleared here, so a failed test does not leave them behind
		// for the next.
		System.clearProperty("facebook.account");
		System.clearProperty("backend.minVersion");
	}

	protected void run(BooleanSupplier done) throws Exception {
		assertTrue("the app did not get there in time", host.runUntil(done, 15000));
	}

	protected void launchToMain() throws Exception {
		host.launch();
		run(() -> host.activity() instanceof MainActivity);
	}

	protected static boolean toast(String text) {
		// Only the latest toast is compared, so an earlier toast with the same text is not found
		// once another has shown.
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	/** The latest dialog if it shows the title, else null. */
	protected static AlertDialog dialog(String title) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Only the latest dialog is checked; an older one that is still showing is not found.
		return dialog != null && dialog.isShowing() && title.equals(shadowOf(dialog).getTitle().toString()) ? dialog : null;
	}

	/** The last event of that name that Mixpanel queued, waiting for its worker. */
	protected JSONObject mixpanelEvent(String name) throws Exception {
		return queued("events", e -> name.equals(e.optString("event"))).getJSONObject("properties");
	}

	/** The value of the last people record that Mixpanel queued to set that property, waiting for its worker. */
	protected String mixpanelPeopleSet(String property) throws Exception {
		return queued("people", p -> p.optJSONObject("$set") != null && p.optJSONObject("$set").has(property))
				.getJSONObject("$set").getString(property);
	}

	private JSONObject queued(String table, Predicate<JSONObject> match) throws Exception {
		// The one-element array carries the match out of the lambda, which can assign to an
		// element but not to a local variable.
		JSONObject[] found = new JSONObject[1];
		run(() -> (found[0] = last(table, match)) != null);
		return found[0];
	}

	private JSONObject last(String table, Predicate<JSONObject> match) {
		// Until Mixpanel's worker has created its database, nothing counts as queued.
		File file = host.app.getDatabasePath("mixpanel");
		if (!file.exists())
			return null;
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
				Cursor c = db.rawQuery("SELECT data FROM " + table, null)) {
			JSONObject last = null;
			// Every row is read and the last match kept, so a repeated event gives the newest one.
			while (c.moveToNext()) {
				JSONObject record = new JSONObject(c.getString(0));
				if (match.test(record))
					last = record;
			}
			return last;
		} catch (Exception e) {
			return null; // the worker makes the file before its tables
		}
	}
}
