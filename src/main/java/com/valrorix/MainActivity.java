/*
 * Runs the home screen, where three image buttons open dialogs to create or join an album or open
 * the album list, and an action-bar item opens the account screen. Create and join follow the same
 * sequence. A dialog checks the input, a POST goes out with the LoginManager token and user id,
 * and a non-cancelable progress dialog covers the screen. The string callback then parses the JSON
 * reply and closes that progress dialog. Clicks and errors are gathered in one JSONObject, which
 * is tracked as a single analytics event and flushed in onDestroy.
 */
package com.valrorix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bugsense.trace.BugSenseHandler;
import com.valrorix.constants.ERROR_CODE;
import com.valrorix.constants.GENERAL_CONST;
import com.valrorix.utilities.ErrorAlert;
import com.valrorix.utilities.SendPostData;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MainActivity extends BaseActivity {
	
	/**
	 * Shared by create and join. Each request replaces it, and cancelProgressDialog closes
	 * whichever one is current.
	 */
	private ProgressDialog progress_dialog;
	private ImageView btn_main_create;
	private ImageView btn_main_join;
	private ImageView btn_main_albums;

	/**
	 * Collected over the whole visit and sent once in onDestroy. Because put replaces an existing
	 * key, only the latest "Click Btn" or "Error Msg" value survives.
	 */
	private JSONObject propertiesAct = new JSONObject();
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before setContentView so the layout is inflated under the Sherlock theme that
		// supplies the support action bar configured below.
		setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		
		ColorDrawable bg = new ColorDrawable(getResources().getColor(R.drawable.top_bar));
		getSupportActionBar().setBackgroundDrawable(bg);
		getSupportActionBar().setIcon(R.drawable.logo);
	    getSupportActionBar().setDisplayShowTitleEnabled(false);
	    
		// Registers this activity as the current one on the LoginManager singleton before any
		// button can start a request that reads its token.
		LoginManager.getInstance().setWorkAct(this);
	   
		btn_main_create = (ImageView) findViewById(R.id.btn_main_create);
		btn_main_join = (ImageView) findViewById(R.id.btn_main_join);
		btn_main_albums = (ImageView) findViewById(R.id.btn_main_albums);
	    
	    
		btn_main_create.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				onClickCreate();
			}
		});
		btn_main_join.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				onClickJoin();
			}
		});
		btn_main_albums.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				onClickAlbums();
			}
		});
		   // This is a separate object from propertiesAct. It carries only the screen name and is
		   // tracked immediately as "Create Activity", not at destroy time.
		   properties = new JSONObject();
	       try {
				properties.put("Activity Name", "Main Screen");} catch (JSONException e1) {e1.printStackTrace();}
	       ((OsefApplication) getApplication()).getMixpanel().track("Create Activity", properties);

	}

	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Rebuilds the options menu on every resume, so onCreateOptionsMenu picks the icon again
		// from the current fb_login value.
		supportInvalidateOptionsMenu();		
	}

	
	/**
	 * Opens the create dialog. The real validation runs on the neutral button's view listener, so
	 * the request is sent only from there.
	 */
	private void onClickCreate(){
	
		try {
			propertiesAct.put("Click Btn", "Create");} catch (JSONException e){e.printStackTrace();}

    	AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("Create new album");
    	LayoutInflater inflater = getLayoutInflater();
    	View dialoglayout = inflater.inflate(R.layout.create_pop_up, null );
    	final EditText fld_name = (EditText) dialoglayout.findViewById(R.id.fld_name);
    	final EditText fld_pass = (EditText) dialoglayout.findViewById(R.id.fld_pass);
    	builder.setView(dialoglayout);
 			// Add action buttons
    	    	
    	builder.setNegativeButton("Cancel", null);
    	final AlertDialog alertDialog = builder.create(); 
    	// empty listener; the real handler is set on the button after show() so the dialog stays open on invalid input
    	alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Continue",new DialogInterface.OnClickListener()
    		{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
				}
    	});	
    	alertDialog.show();

    	// The dialog's buttons can be fetched only after show(), so this lookup and the listener
    	// swap must follow it.
    	Button neutralButton = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
    	neutralButton.setOnClickListener(new View.OnClickListener()
    		{
				
				@Override
				public void onClick(View view)
				{
					// Names of 0 or 1 characters are rejected and a 2-character name such as "ab"
					// passes. The password is not checked, so it may be empty.
					if(fld_name.getText().length() < 2)
					{
							try {
								propertiesAct.put("Error Msg", "Please fill event name");} catch (JSONException e){e.printStackTrace();}
						Toast.makeText(getApplicationContext(), "Please fill event name", Toast.LENGTH_SHORT).show();
					}
					else
					{
							try {
								propertiesAct.put("Click Btn", "Create Event - Continue");} catch (JSONException e){e.printStackTrace();}
					// Sent before dismissing. On invalid input the dialog stays open because this
					// branch is never reached.
					onCreateEvent(fld_name.getText().toString(), fld_pass.getText().toString());
					alertDialog.dismiss();
					}
				}
			});
	}

	
	/**
	 * Same dialog pattern as onClickCreate: the neutral button's view listener validates the id
	 * and calls onJoinEvent.
	 */
	private void onClickJoin(){
		
		try {
			propertiesAct.put("Click Btn", "Join");} catch (JSONException e){e.printStackTrace();}

	    
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("Join an album");
    	LayoutInflater inflater = getLayoutInflater();
    	View dialoglayout = inflater.inflate(R.layout.join_pop_up, null );
    	
    	final EditText fld_event_id = (EditText) dialoglayout.findViewById(R.id.fld_join_id);
    	final EditText fld_pass = (EditText) dialoglayout.findViewById(R.id.fld_join_pass);

    	
		CheckBox cb_show_password = (CheckBox) dialoglayout.findViewById(R.id.cb_show_password);
		cb_show_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked)
				{
					// The visible-password variation shows the typed characters, and the other
					// branch masks them again. Both keep TYPE_CLASS_TEXT, which the variations
					// combine with.
					fld_pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
				else
				{
					fld_pass.setInputType(InputType.TYPE_CLASS_TEXT |
				    		   InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
    	
    	builder.setView(dialoglayout);
			// Add action buttons
    	builder.setNegativeButton("Cancel", null);
    	final AlertDialog alertDialog = builder.create(); 
    	alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Join",new DialogInterface.OnClickListener()
    		{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
				}
    	});	
    	
    	alertDialog.show();

    	Button neutralButton = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
    	neutralButton.setOnClickListener(new View.OnClickListener()
    		{
				@Override
				public void onClick(View view)
				{
					// check if the fields are empty
					
					if(fld_event_id.getText().length() < 2)
					{
							try {
								propertiesAct.put("Error Msg", "Please fill event ID");} catch (JSONException e){e.printStackTrace();}
						Toast.makeText(getApplicationContext(), "Please fill event ID", Toast.LENGTH_SHORT).show();
					}
					else {
						try {
							// The typed id is appended to the logged value, e.g. "Join Event -
							// ID:1042".
							propertiesAct.put("Click Btn", "Join Event - ID:" + fld_event_id.getText());} catch (JSONException e){e.printStackTrace();}
					onJoinEvent(fld_event_id.getText().toString(), fld_pass.getText().toString());
					alertDialog.dismiss();
					}
				}
			});
	}

	
	
	/**
	 * Does nothing when destroy is true. Otherwise it posts token, user_id, event_id and pass to
	 * the join endpoint, and joinComp handles the reply through the MyCallbackStr callback.
	 */
	private void onJoinEvent(String event_id, String pass)
	{

		if(destroy)
			return;
		
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", LoginManager.getInstance().token));
		params.add(new BasicNameValuePair("user_id", LoginManager.getInstance().myUserObj.userId));
		params.add(new BasicNameValuePair("event_id", event_id));
		params.add(new BasicNameValuePair("pass", pass));
		
		
			SendPostData sender = new SendPostData();
			sender.callback = new MyCallbackStr()
			{
				@Override
				public void callbackCall(String result)
				{
					joinComp(result);
				}

			};
			
			// Not cancelable, so the user cannot start a second request while this one runs. Only
			// cancelProgressDialog at the end of joinComp closes it.
			progress_dialog = new ProgressDialog(this);
			progress_dialog.setMessage("Join ...");
			progress_dialog.setCancelable(false);
			progress_dialog.show();
			sender.sendPostRequest("webServ/GuestJoinToEvent.ashx", params);

	}

	
	/**
	 * Handles the join reply. Every branch, including both catches and the empty-reply case, falls
	 * through to cancelProgressDialog.
	 */
	private void joinComp(String result)
	{
		
		if(result!=null && !result.equals(""))
		{	
			try{
				// The cast throws ClassCastException if the reply is a JSON array or a bare value.
				// The generic Exception catch turns that into the same error dialog.
				JSONObject jsonObj = (JSONObject)new JSONTokener(result).nextValue();
				// errorCode is compared as a string with the ERROR_CODE constants. Any code other
				// than OK or ALREADY_CONNECTED is reported as a wrong id or password.
				if(jsonObj.getString("errorCode").equals(ERROR_CODE.OK))
				{
					// The raw server id goes into album_id here, unlike saveComp, which shows id +
					// 1000 to the user.
					int id = jsonObj.getInt("id");
					
					Toast.makeText(getApplicationContext(), "Join successful", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(this, AlbumsActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					intent.putExtra("album_id", id);
					
					startActivity(intent);
				}
				else if(jsonObj.getString("errorCode").equals(ERROR_CODE.ALREADY_CONNECTED))
				{
					try {
						propertiesAct.put("Error Msg", "Join - Already connected");}catch (JSONException e) {e.printStackTrace();}
					Toast.makeText(getApplicationContext(), "Already connected", Toast.LENGTH_SHORT).show();
				}
				else
				{
					try {
						propertiesAct.put("Error Msg", "Join - ID or password incorrect");}catch (JSONException e) {e.printStackTrace();}
					Toast.makeText(getApplicationContext(), "ID or password incorrect", Toast.LENGTH_LONG).show();
				}
					
			}
			catch(JSONException e)
			{
				// Reached when errorCode or id is missing or the reply is not valid JSON.
				new ErrorAlert(this).showErrorDialog("Server Error","Join not successful");
			}
			catch(Exception e)
			{
				new ErrorAlert(this).showErrorDialog("Server Error","Join not successful");
			}
		}
		else
		{
			// A null or empty reply counts as a server failure.
			try {
				propertiesAct.put("Server Error", "Join not successful");}catch (JSONException e) {e.printStackTrace();}
			new ErrorAlert(this).showErrorDialog("Server Error","Join not successful");
		}
		cancelProgressDialog();
	}

	
	/**
	 * name and pass are final so the callback can pass them on to saveComp for the confirmation
	 * dialog and the invitation text.
	 */
	private void onCreateEvent(final String name, final String pass)
	{
		if(destroy)
			return;
		
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", LoginManager.getInstance().token));
		params.add(new BasicNameValuePair("user_id", LoginManager.getInstance().myUserObj.userId));

		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("pass", pass));
		
		
			SendPostData sender = new SendPostData();
			sender.callback = new MyCallbackStr()
			{
				@Override
				public void callbackCall(String result)
				{
					saveComp(result, name, pass);
				}

			};
			
			// Follows the same blocking rule as the join request. saveComp closes it at its end.
			progress_dialog = new ProgressDialog(this);
			progress_dialog.setMessage("Save ...");
			progress_dialog.setCancelable(false);
			progress_dialog.show();
			sender.sendPostRequest("webServ/GuestCreateNewEvent.ashx", params);
	}
	
	
	/**
	 * Handles the create reply. On OK it shows a summary dialog with an optional invitation; on
	 * any other outcome it shows an error. The progress dialog is closed last in every case.
	 */
	private void saveComp(String result, final String name, final String pass)
	{
		if(result!=null && !result.equals(""))
		{	
		    try{
		    	JSONObject jsonObj = (JSONObject)new JSONTokener(result).nextValue();
		    	if(jsonObj.getString("errorCode").equals(ERROR_CODE.OK))
		    	{
		    		// the album number shown to users is the server id offset by 1000
		    		final int new_event_id = jsonObj.getInt("id") + 1000;
		    		
		    		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("Create new album");
		    		LayoutInflater inflater = getLayoutInflater();
		    		View dialoglayout = inflater.inflate(R.layout.create_finish_pop_up, null );
		    		
		    		TextView txt_finish_name = (TextView) dialoglayout.findViewById(R.id.txt_finish_name);
		    		TextView txt_finish_id = (TextView) dialoglayout.findViewById(R.id.txt_finish_id);
		    		TextView txt_finish_pass = (TextView) dialoglayout.findViewById(R.id.txt_finish_pass);
		    		final CheckBox cb_invite = (CheckBox) dialoglayout.findViewById(R.id.cb_invite);
		    		
		    		txt_finish_name.setText(name);
		    		// Html.fromHtml renders the label in bold followed by the offset number, e.g.
		    		// server id 42 shows "Album Number: 1042".
		    		txt_finish_id.setText(Html.fromHtml("<b>Album Number: </b> " + new_event_id));
		    		txt_finish_pass.setText(Html.fromHtml("<b>Password: </b> " + pass));
		    		
		    		builder.setView(dialoglayout);
		    				    	
		    		final AlertDialog alertDialog = builder.create();
		    		// Same empty-listener pattern as the input dialogs. The real handler is
		    		// attached after show() below.
		    		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Done",new DialogInterface.OnClickListener()
		    		{
		    			@Override
		    			public void onClick(DialogInterface dialog, int which)
		    			{
		    			}
		    		});	
		    		
		    		alertDialog.show();

		    		Button neutralButton = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
		    		neutralButton.setOnClickListener(new View.OnClickListener()
		    		{
		    			@Override
		    			public void onClick(View view)
		    			{
		    				// When unchecked, Done only closes the dialog.
		    				if(cb_invite.isChecked())
		    				{
		    					try {
									propertiesAct.put("Create", "Invite Checked");} catch (JSONException e){e.printStackTrace();}

		    					Intent mailer = new Intent(Intent.ACTION_SEND);
		    					mailer.setType("text/plain"); 
		    					mailer.putExtra(Intent.EXTRA_SUBJECT, "My latest photos from " + name);
									String pass_str = "";
									String pass_url_str = "";
		    					// With an empty password both strings stay empty, so the mail
		    					// leaves out the password line and the &p= parameter. For example,
		    					// id 42 and pass "x" give number 1042 and a link ending
		    					// album_id=1042&p=x.
		    					if(pass.length()>0)
		    					{
									pass_str = "\nand password: " + pass;
									pass_url_str = "&p=" + pass;
		    					}
		    					mailer.putExtra(Intent.EXTRA_TEXT, "\nHi, just created the album " + name + " at OSEF app," +
		    								"\nJoin in and add your photos." +
		    								"\n\nAlbum number: " + new_event_id + pass_str +
		    								"\n\nGo to www.photo-share.example?album_id=" + new_event_id + pass_url_str + " and join the album"+
		    								"\n\nbye.");		    					
		    					// The chooser lists every app that handles ACTION_SEND with
		    					// text/plain, so the invitation can go by mail or any messaging
		    					// app.
		    					startActivity(Intent.createChooser(mailer, "Send invitation using"));		    				
		    				}
		    				alertDialog.dismiss();
		    			}
		    		});
		    	}
		    	else
		    	{
		    		try {
						propertiesAct.put("Server Error", "Create - The Album is not saved");} catch (JSONException e){e.printStackTrace();}
		    		// Any errorCode other than OK means the album was not created.
		    		new ErrorAlert(this).showErrorDialog("Server Error","The Album is not saved");
		    	}
		    }
		    catch(JSONException e)
		    {
		    	try {
					propertiesAct.put("Server Error", "Create - The Album is not saved");} catch (JSONException ex){e.printStackTrace();}
		    	new ErrorAlert(this).showErrorDialog("Server Error","The Album is not saved");
		    }
		    catch(Exception e)
		    {
		    	try {
					propertiesAct.put("Server Error", "Create - The Album is not saved");} catch (JSONException ex){ex.printStackTrace();}
		    	new ErrorAlert(this).showErrorDialog("Server Error","The Album is not saved");
		    }   
		}
		else
		{
			try {
				propertiesAct.put("Server Error", "Create - The Album is not saved");} catch (JSONException e){e.printStackTrace();}
			new ErrorAlert(this).showErrorDialog("Server Error","The Album is not saved");
		}
		cancelProgressDialog();
	}
	

	/**
	 * Does nothing if no progress dialog was ever created or it is already closed, so both reply
	 * handlers can call it unconditionally.
	 */
	private void cancelProgressDialog()
	{
		if (progress_dialog != null && progress_dialog.isShowing())
		{
			progress_dialog.cancel();
		}
	}


	private void onClickAlbums()
	{
		try {
			propertiesAct.put("Click Btn", "Albums");} catch (JSONException e){e.printStackTrace();}
		
		// Navigation needs a logged-in user. Without one, the user is told to relaunch instead.
		if(LoginManager.getInstance().IsUserLogin())
		{
			Intent intent = new Intent(this, AlbumsActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
		}
		else
			new ErrorAlert(this).showErrorDialog("Error", "Authentication failed. Please press close and relaunch.");
	}
	
	/**
	 * Called only from the action-bar item in onOptionsItemSelected. It uses the same login check
	 * as onClickAlbums but opens MyAccountActivity.
	 */
	private void onClickMyAccount()
	{
		try {
			propertiesAct.put("Click Btn", "My Account");} catch (JSONException e){e.printStackTrace();}
		if(LoginManager.getInstance().IsUserLogin())
		{
			Intent intent = new Intent(this, MyAccountActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
		}
		else
			new ErrorAlert(this).showErrorDialog("Error", "Authentication failed. Please press close and relaunch.");
	}
	
	
	@Override
	public void onExit() {
		super.onExit();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The id is matched in onOptionsItemSelected. The title stays "Sign in", and only the icon
		// follows fb_login. Both states open My Account.
		MenuItem item = menu.add(Menu.NONE, GENERAL_CONST.MENU_SIGN_IN, Menu.NONE, "Sign in");
		// SHOW_AS_ACTION_ALWAYS keeps the item in the action bar instead of the overflow menu.
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		if(LoginManager.getInstance().fb_login)
		{
			item.setIcon(R.drawable.ic_action_my_account);
		}
		else
			item.setIcon(R.drawable.ic_action_sign_in);
		// Returning true makes the menu display.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case GENERAL_CONST.MENU_SIGN_IN:
			onClickMyAccount();
			return true;
			
		// The home/logo tap is consumed with no action.
		case android.R.id.home:
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

    /**
     * Sends all of propertiesAct as one "User Action" event. flush then pushes the queued events
     * out before the activity is gone, and the BugSense session closes before super.onDestroy.
     */
    @Override
    protected void onDestroy() 
    {
        ((OsefApplication)getApplication()).getMixpanel().track("User Action", propertiesAct);
	       ((OsefApplication) getApplication()).getMixpanel().flush();
			BugSenseHandler.closeSession(this);   
		super.onDestroy();
    }

}
