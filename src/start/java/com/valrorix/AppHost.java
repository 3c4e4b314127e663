/*
 * The constructor must run before launch, since it starts the backend and rewrites the static
 * server addresses that the app reads. launch and each later start replace current, so activity
 * always returns the most recently started screen. runUntil is where time passes: it idles the
 * main looper, turns the app's own started intents into new activities, keeps the rest in
 * external, and checks the caller's condition in between. texts collects what a view tree shows,
 * for assertions and printing.
 */
package com.valrorix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import backend.Backend;

import com.valrorix.constants.GENERAL_CONST;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Robolectric as the app's Android host: the application from the manifest, a device id, the app
 * pointed at an in-process backend replacement, and the activities that the app starts brought
 * up one after another while the main looper runs.
 */
public class AppHost {

	public final Backend backend;
	public final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Points at the controller of the latest started activity; earlier ones are not destroyed
	 * here.
	 */
	public ActivityController<? extends Activity> current;
	/** Intents for activities that are not the app's own, such as a chooser. */
	public final List<Intent> external = new ArrayList<Intent>();

	public AppHost() throws Exception {
		backend = Backend.start();
		// Every request the app builds from these static fields after this goes to the backend,
		// and album images come from its user_album path.
		GENERAL_CONST.SERVER_URL = backend.url();
		GENERAL_CONST.USER_ALBUM_URL = backend.url() + "user_album/";
		// A random UUID without dashes is 32 hex digits; the first 16 become this host's device
		// id.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
				UUID.randomUUID().toString().replace("-", "").substring(0, 16));
	}

	/** Starts the launcher activity, as tapping the app's icon does. */
	public void launch() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		start(launch);
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent) throws ClassNotFoundException {
		// The component's class is loaded by name; setup runs create, start, resume and makes the
		// window visible, as a tap on the icon would.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		current = Robolectric.buildActivity(cls, intent).setup();
	}

	public Activity activity() {
		return current.get();
	}

	/** Runs the main looper, starting each activity the app asks for, until done or the time is up. */
	public boolean runUntil(BooleanSupplier done, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			// idle runs every task due on the main looper, such as posted replies, before started
			// intents are checked.
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				// Only explicit intents for this app's package are started; a chooser or a market
				// link has no component or another package and is kept.
				if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName()))
					start(next);
				else
					external.add(next);
				// After starting an activity the loop idles again, so the new screen's own work
				// runs before done is checked.
				continue;
			}
			if (done.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			// The pause lets background threads, such as HTTP requests, make progress between
			// idles.
			Thread.sleep(20);
		}
	}

	/** The texts a view tree shows: its text views' texts and its images' descriptions. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// A view that is not visible hides its whole subtree, so its children are not visited.
		if (view.getVisibility() != View.VISIBLE)
			return texts;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ImageView && view.getContentDescription() != null)
			texts.add("[" + view.getContentDescription() + "]");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return texts;
	}
}
