/*
 * Works the album flows from MainActivity's buttons and dialogs against the backend, which numbers
 * albums from 1001 while their event ids start at 1. create fills and confirms the create dialog
 * and waits for the summary dialog that replaces it. join fills and confirms the join dialog.
 * newDevice drops the sign-in and the preferences, so the next launch is a different device
 * account. Intents that AppHost keeps in external show the share chooser, and a temporary folder
 * holds image files that the backend serves to the album screen.
 */
package com.valrorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrorix.constants.GENERAL_CONST;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

/** Jobs 6 to 10: create, join, list and open albums, and the album screen. */
public class AlbumsTest extends AppTestBase {

	@Rule
	public TemporaryFolder photos = new TemporaryFolder();

	private void fill(AlertDialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	/** Creates an album from Main's create button and returns its summary dialog. */
	private AlertDialog create(Activity main, String name, String pass) throws Exception {
		main.findViewById(R.id.btn_main_create).performClick();
		AlertDialog dialog = dialog("Create new album");
		fill(dialog, R.id.fld_name, name);
		fill(dialog, R.id.fld_pass, pass);
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// The summary dialog has the same title, so the wait looks for a showing dialog with that
		// title that is a new instance.
		run(() -> dialog("Create new album") != null && dialog("Create new album") != dialog);
		return dialog("Create new album");
	}

	private void join(Activity main, String number, String pass) {
		main.findViewById(R.id.btn_main_join).performClick();
		AlertDialog dialog = dialog("Join an album");
		fill(dialog, R.id.fld_join_id, number);
		fill(dialog, R.id.fld_join_pass, pass);
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
	}

	private void newDevice() throws Exception {
		LoginManager.getInstance().destroy();
		// Clearing the preferences forgets the stored device account, so the next launch signs in
		// a new user.
		host.app.getSharedPreferences(GENERAL_CONST.PREFS_NAME, 0).edit().clear().commit();
		launchToMain();
	}

	private ListView albums() {
		return (ListView) host.activity().findViewById(R.id.list_my_events);
	}

	@Test
	public void createNeedsANameThenShowsTheAlbumNumberAndSendsTheInvitation() throws Exception {
		launchToMain();
		Activity main = host.activity();
		// A main button that holds the focus, as after keyboard navigation, is no parent for a pop-up.
		shadowOf(main).setCurrentFocus(main.findViewById(R.id.btn_main_create));
		main.findViewById(R.id.btn_main_create).performClick();
		AlertDialog dialog = dialog("Create new album");
		fill(dialog, R.id.fld_name, "A");
		// A one-letter name is refused, and the dialog must stay open so it can be corrected.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		assertTrue(toast("Please fill event name"));
		assertTrue(dialog.isShowing());
		dialog.dismiss();

		AlertDialog summary = create(main, "Beach", "pw");
		assertEquals("Beach", ((TextView) summary.findViewById(R.id.txt_finish_name)).getText().toString());
		// The first album shows number 1001, not its event id 1.
		assertEquals("Album Number: 1001", ((TextView) summary.findViewById(R.id.txt_finish_id)).getText().toString());
		assertEquals("Password: pw", ((TextView) summary.findViewById(R.id.txt_finish_pass)).getText().toString());
		((CheckBox) summary.findViewById(R.id.cb_invite)).setChecked(true);
		summary.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// The invitation goes out through a chooser, which is not one of the app's activities, so
		// it lands in external with the send intent inside it.
		run(() -> !host.external.isEmpty());
		Intent send = host.external.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The text gives the number and the password on two lines.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Album number: 1001\nand password: pw"));
	}

	@Test
	public void joinByAlbumNumberOpensTheAlbumThenSaysAlreadyConnectedOrIncorrect() throws Exception {
		launchToMain();
		create(host.activity(), "Party", "secret").dismiss();
		// Joins from a second device account, not the one that created the album.
		newDevice();
		Activity main = host.activity();
		shadowOf(main).setCurrentFocus(main.findViewById(R.id.btn_main_join));

		// A wrong password gives a toast and opens no screen.
		join(main, "1001", "wrong");
		run(() -> toast("ID or password incorrect"));
		join(main, "1001", "secret");
		run(() -> host.activity() instanceof EventActivity);
		// Number 1001 opens the album with event id 1, and the intent carries its name.
		assertEquals(1, host.activity().getIntent().getIntExtra("event_id", -1));
		assertEquals("Party", host.activity().getIntent().getStringExtra("event_name"));
		// main is the earlier MainActivity, still alive beneath the album screen; joining the same
		// album again is refused.
		join(main, "1001", "secret");
		run(() -> toast("Already connected"));
	}

	@Test
	public void myAlbumsListsRefreshesAndOpensARow() throws Exception {
		launchToMain();
		Activity main = host.activity();
		// The & and the apostrophe check that the server's escaping is undone in the list.
		create(main, "Tom & Jerry's", "").dismiss();
		main.findViewById(R.id.btn_main_albums).performClick();
		run(() -> albums() != null && albums().getAdapter() != null);
		create(main, "Second", "").dismiss();
		// The album made after the list opened shows only after Refresh.
		shadowOf(host.activity()).clickMenuItem(GENERAL_CONST.MENU_REFRESH);
		run(() -> albums().getAdapter().getCount() == 2);

		ListAdapter adapter = albums().getAdapter();
		// The row is built through the adapter so it carries its EventHolder tag, which the click
		// reads.
		android.view.View row = adapter.getView(0, null, albums());
		assertEquals("Tom & Jerry's", ((TextView) row.findViewById(R.id.txt_name)).getText().toString());
		albums().performItemClick(row, 0, adapter.getItemId(0));
		run(() -> host.activity() instanceof EventActivity);
		assertEquals("Tom & Jerry's", ((TextView) host.activity().findViewById(R.id.txt_event_name)).getText().toString());
	}

	@Test
	public void myAlbumsSaysWhenThereAreNoneOrTheServerRefuses() throws Exception {
		launchToMain();
		host.activity().findViewById(R.id.btn_main_albums).performClick();
		// A new device account has no albums yet.
		run(() -> toast("No results were found"));
		// With a token the server rejects, the refresh gets an error reply instead of a list.
		LoginManager.getInstance().token = "not-my-token";
		shadowOf(host.activity()).clickMenuItem(GENERAL_CONST.MENU_REFRESH);
		run(() -> toast("Communication ERROR, press back and try again"));
	}

	@Test
	public void albumsNeedsASignedInUser() {
		// Built directly rather than launched, so no sign-in has happened when the button is
		// pressed.
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_main_albums).performClick();
		assertNotNull(dialog("Error"));
	}

	@Test
	public void albumScreenShowsTheAlbumsPhotos() throws Exception {
		// Set before launch, so the backend serves image files from this temporary folder.
		System.setProperty("backend.photos", photos.getRoot().getPath());
		// The loader is destroyed and set up again so no state from an earlier test carries over.
		ImageLoader.getInstance().destroy();
		OsefApplication.initImageLoader(host.app);
		// Folder "1" matches event id 1 of the first album created below.
		File folder = photos.newFolder("1");
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", new File(folder, "a.png"));
		ImageIO.write(new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB), "png", new File(folder, "b.png"));
		launchToMain();
		create(host.activity(), "Photos", "").dismiss();
		host.activity().findViewById(R.id.btn_main_albums).performClick();
		run(() -> albums() != null && albums().getAdapter() != null);
		albums().performItemClick(albums().getAdapter().getView(0, null, albums()), 0, 0);
		run(() -> host.activity() instanceof EventActivity);
		LinearLayout layout = (LinearLayout) host.activity().findViewById(R.id.layout_photos);
		// The layout already holds one view before the photos, so two photos make three children,
		// and both thumbnails must have loaded.
		run(() -> layout.getChildCount() == 3 && ((ImageView) layout.getChildAt(1)).getDrawable() != null
				&& ((ImageView) layout.getChildAt(2)).getDrawable() != null);
		// b.png is 400 pixels high on disk, so a height of 120 shows the drawable is a scaled-down
		// thumbnail, not the full file.
		assertEquals(120, ((ImageView) layout.getChildAt(2)).getDrawable().getIntrinsicHeight());
		System.clearProperty("backend.photos");
	}
}
