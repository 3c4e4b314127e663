/*
 * Shows the logged-in user's events as a list fetched from the server, and opens an event's detail
 * screen when a row is tapped or when the launching intent named an album id. onCreate sets up the
 * action bar, reads "album_id" from the intent, sends the request with the user's token and id,
 * and logs a Mixpanel event. The server reply comes back through a callback to insertData, which
 * converts it, builds the adapter and wires the row clicks. The refresh menu item repeats the
 * request, the sign-in item opens the account screen, and home returns to the main screen.
 */
package com.valrorix;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valrorix.adapters.EventListAdapter;
import com.valrorix.constants.GENERAL_CONST;
import com.valrorix.converts.EventConv;
import com.valrorix.dataObj.EventData;
import com.valrorix.dataObj.EventHolder;
import com.valrorix.dataObj.EventObj;
import com.valrorix.utilities.ErrorAlert;
import com.valrorix.utilities.SendPostData;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class AlbumsActivity extends BaseActivity {

	private ListView list_events;
	private EventData[] event_data;
	private ProgressDialog progress_dialog;
	/**
	 * -1 means no album was requested; insertData opens details automatically only when this
	 * differs from -1 and matches an id in the reply.
	 */
	private int selected_album_id = -1;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The theme is applied before setContentView, so the layout and action bar are built with
		// it.
		setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_albums);

		ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(
				R.drawable.top_bar));
		getSupportActionBar().setBackgroundDrawable(colorDrawable);

		// set main Action Bar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.logo);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		list_events = (ListView) findViewById(R.id.list_my_events);

		selected_album_id = getIntent().getIntExtra("album_id",-1);
		
		/**
		 * GET the user's events list
		 */
		getDataFromServer(GENERAL_CONST.SELECT_TYPE_HISTORY_MY);

		// Mixpanel
		try {
			// properties comes from BaseActivity; a JSONException is only printed, so the tracking
			// call below still runs.
			properties.put("Activity Name", "Albums List Screen");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OsefApplication application = (OsefApplication) getApplication();
		application.getMixpanel().track("Create Activity", properties);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only the id is stored here; the list is not reloaded, so the new id is acted on the next
		// time insertData runs, for example after Refresh.
		selected_album_id = intent.getIntExtra("album_id",-1);
	}
	
	/**
	 * Does nothing when the user is not logged in: no dialog is shown and the list keeps what it
	 * had. The reply string reaches insertData through the callback.
	 */
	private void getDataFromServer(String select_type) {
		if (LoginManager.getInstance().IsUserLogin()) {
			progress_dialog = ProgressDialog.show(AlbumsActivity.this, "",
					"Loading...");
			// The user can dismiss the dialog, which is why cancelProgressDialog checks isShowing
			// first.
			progress_dialog.setCancelable(true);
			ArrayList<NameValuePair> arguments = new ArrayList<NameValuePair>();
			arguments.add(new BasicNameValuePair("token", LoginManager
					.getInstance().token));
			arguments.add(new BasicNameValuePair("user_id", LoginManager
					.getInstance().myUserObj.userId));

			SendPostData sender = new SendPostData();
			sender.callback = new MyCallbackStr() {

				@Override
				public void callbackCall(String str) {
					insertData(str);
				}
			};
			sender.sendPostRequest("webServ/GuestGetMyEventsList.ashx", arguments);
		}
	}

	private void insertData(String str) {
		// destroy is set in BaseActivity.onDestroy, so a reply that arrives after the activity is
		// gone is dropped without a toast or an adapter change.
		if (!destroy) {
			cancelProgressDialog();
			// Reset first, so the empty-result branch gives the adapter zero rows rather than the
			// previous list.
			event_data = new EventData[0];
			EventObj[] res_obj = EventConv.fromServer(str);
			// A null conversion result is treated as a communication failure, and the list keeps
			// its previous adapter.
			if (res_obj == null) {
				// Error in Commuication
				Toast.makeText(this,
						"Communication ERROR, press back and try again",
						Toast.LENGTH_LONG).show();
			} else if (res_obj.length == 0) {
				// Empty Result
				Toast.makeText(this, "No results were found", Toast.LENGTH_SHORT)
						.show();
				EventListAdapter adapter = new EventListAdapter(this,
						R.layout.event_row, event_data);
				list_events.setAdapter(adapter);
			} else {
				// Insert data
				event_data = new EventData[res_obj.length];
				for (int i = 0; i < res_obj.length; i++) {
					event_data[i] = new EventData(res_obj[i]);
				}
				EventListAdapter adapter = new EventListAdapter(this,
						R.layout.event_row, event_data);
				list_events.setAdapter(adapter);
				list_events.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> list, View item,
							int position, long id) {
						// The row's tag is read as an EventHolder to get the event id and name
						// passed to the detail screen.
						int event_id = ((EventHolder) item.getTag()).event_id;
						String event_name = ((EventHolder) item.getTag()).event_name;
						openEventDetails(event_id, event_name);
					}
				});
				// Each EventData is given the shared adapter and a callback that ignores what it
				// receives.
				for (EventData eve : event_data) {
					eve.setAdapter(adapter);
					eve.callback = new MyCallbackStr() {

						@Override
						public void callbackCall(String str) {
						}
					};
				}
				
				// Open the album requested by the intent, if any
				if(selected_album_id!=-1){
					// Linear search of the reply: with selected_album_id 42, the first event whose
					// id is 42 is opened with its name; if none match, nothing opens.
					for(int i=0;i<res_obj.length;i++){
						if(res_obj[i].id==selected_album_id){
							String event_name = res_obj[i].name;
							openEventDetails(selected_album_id, event_name);
							break;
						}
					}
				}
			}
		}
	}

	private void cancelProgressDialog() {
		// The dialog is null when no request was ever sent, and may already have been dismissed by
		// the user.
		if (progress_dialog != null && progress_dialog.isShowing()) {
			progress_dialog.cancel();
		}
	}

	private void openEventDetails(int event_id, String event_name) {
		Intent i = new Intent().setClass(this, EventActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		Bundle b = new Bundle();
		b.putInt("event_id", event_id);
		b.putString("event_name", event_name);
		i.putExtras(b);
		startActivity(i);
	}

	private void onClickMyAccount() {
		if (LoginManager.getInstance().IsUserLogin()) {
			// Open MyAccount Screen
			Intent i = new Intent(this, MyAccountActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(i);
		} else {
			new ErrorAlert(this).showErrorDialog("Error",
					"Authentication failed. Please press close and relaunch.");
		}
	}

	/**
	 * Both items are always shown in the action bar; the sign-in icon reflects fb_login at the
	 * moment the menu is built.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The ids must match the cases in onOptionsItemSelected.
        MenuItem menu_item = menu.add(Menu.NONE,
                GENERAL_CONST.MENU_REFRESH, Menu.NONE, "Refresh");
        menu_item.setIcon(R.drawable.ic_action_refresh);
        menu_item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Not Login MyAccount
        menu_item = menu.add(Menu.NONE,
                GENERAL_CONST.MENU_SIGN_IN, Menu.NONE, "Sign in");
        menu_item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (LoginManager.getInstance().fb_login) {
            menu_item.setIcon(R.drawable.ic_action_my_account);
        } else {
            menu_item.setIcon(R.drawable.ic_action_sign_in);
        }
        return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case GENERAL_CONST.MENU_SIGN_IN:
			onClickMyAccount();
			return true;
		case GENERAL_CONST.MENU_REFRESH:
			getDataFromServer(GENERAL_CONST.SELECT_TYPE_HISTORY_MY);
			return true;
		// CLEAR_TOP brings an existing MainActivity forward and finishes the activities above it.
		case android.R.id.home:
			Intent main = new Intent(this, MainActivity.class);
			main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(main);
			return true;
		default:
			// Falls through to BaseActivity, which handles an item titled "Exit".
			return super.onOptionsItemSelected(item);
		}
	}

}
