/*
 * Shows one album: onCreate reads the album id and name from the starting intent, shows the name,
 * asks the server for the album's photos and records the screen with Mixpanel. The reply comes
 * back through a callback into insertPhotos, which closes the progress dialog and adds one
 * thumbnail view per photo to layout_photos. progress_dialog is shared between the request and its
 * reply. The event_id read in onCreate is used again to build each thumbnail address.
 */
package com.valrorix;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrorix.constants.GENERAL_CONST;
import com.valrorix.converts.PhotoConv;
import com.valrorix.dataObj.PhotoObj;
import com.valrorix.utilities.SendPostData;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * Album screen: the album's name and the thumbnails of its photos.
 */
public class EventActivity extends BaseActivity {

	private ProgressDialog progress_dialog;
	private LinearLayout layout_photos;
	private int event_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate and setContentView, or the action bar and
		// views are built without it.
		setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event);

		ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.drawable.top_bar));
		getSupportActionBar().setBackgroundDrawable(colorDrawable);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.logo);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		layout_photos = (LinearLayout) findViewById(R.id.layout_photos);
		// A missing extra leaves -1, which is then sent as the album id.
		event_id = getIntent().getIntExtra("event_id", -1);
		((TextView) findViewById(R.id.txt_event_name)).setText(getIntent().getStringExtra("event_name"));

		// Runs only after event_id is set, since the request sends it.
		getPhotosFromServer();

		try {
			// A failed put is only printed; the event below is tracked either way.
			properties.put("Activity Name", "Album Screen");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		((OsefApplication) getApplication()).getMixpanel().track("Create Activity", properties);
	}

	private void getPhotosFromServer() {
		// With no signed-in user nothing is requested and no dialog is shown, so the screen keeps
		// just the album name.
		if (LoginManager.getInstance().IsUserLogin()) {
			progress_dialog = ProgressDialog.show(this, "", "Loading...");
			// Back closes the dialog but not the request, so insertPhotos can still run after the
			// dialog is gone.
			progress_dialog.setCancelable(true);

			ArrayList<NameValuePair> arguments = new ArrayList<NameValuePair>();
			arguments.add(new BasicNameValuePair("token", LoginManager.getInstance().token));
			arguments.add(new BasicNameValuePair("user_id", LoginManager.getInstance().myUserObj.userId));
			arguments.add(new BasicNameValuePair("event_id", "" + event_id));

			SendPostData sender = new SendPostData();
			// The callback is set before the request is sent, and it hands the reply text
			// unchanged to insertPhotos.
			sender.callback = new MyCallbackStr() {
				@Override
				public void callbackCall(String str) {
					insertPhotos(str);
				}
			};
			sender.sendPostRequest("webServ/GuestGetEventPhotos.ashx", arguments);
		}
	}

	private void insertPhotos(String str) {
		// A reply that arrives after the screen was destroyed is dropped, so no toast or view is
		// added to a dead activity.
		if (destroy)
			return;
		// The dialog may already be gone if the user cancelled it, hence the isShowing check.
		if (progress_dialog != null && progress_dialog.isShowing())
			progress_dialog.cancel();

		// null means the reply was not a photo list, such as an error reply; an empty array means
		// the album has no photos.
		PhotoObj[] photos = PhotoConv.fromServer(str);
		if (photos == null) {
			Toast.makeText(this, "Communication ERROR, press back and try again",
					Toast.LENGTH_LONG).show();
		} else if (photos.length == 0) {
			Toast.makeText(this, "No photos were found", Toast.LENGTH_SHORT).show();
		} else {
			// Thumbnails are served under the album's folder: USER_ALBUM_URL/<event id>/thumbnail/<file>
			for (PhotoObj photo : photos) {
				ImageView img = new ImageView(this);
				layout_photos.addView(img);
				// For album 1 and file a.png the address is USER_ALBUM_URL + "1/" + THUMBNAIL_URL
				// + "a.png". The loader fills each view later, so views are added first and images
				// can arrive in any order.
				ImageLoader.getInstance().displayImage(GENERAL_CONST.USER_ALBUM_URL + event_id + "/"
						+ GENERAL_CONST.THUMBNAIL_URL + photo.file_name, img);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up goes to the albums list; CLEAR_TOP reuses an AlbumsActivity already in the back
			// stack and finishes the screens above it, this one included, rather than stacking a
			// new list.
			Intent intent = new Intent(this, AlbumsActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		}
		// Other items are left to the base class.
		return super.onOptionsItemSelected(item);
	}
}
