/*
 * Starts the login check and routes the user onward: it gives LoginManager the shared preferences
 * and a callback, then calls checkUserLogin. A result other than WAIT is handled at once. WAIT
 * arms a 20 second timer whose ConnectWaitTask shows a connection error. The callback either shows
 * an update-required dialog or goes on to onCheckUserLogin, which opens MainActivity for a
 * logged-in user and otherwise shows the error. Cancelling the single Timer stops the timeout once
 * an answer has come.
 */
package com.valrorix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;

import com.bugsense.trace.BugSenseHandler;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.valrorix.constants.ERROR_CODE;
import com.valrorix.constants.GENERAL_CONST;
import com.valrorix.utilities.ErrorAlert;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseActivity {

	/**
	 * One Timer serves the whole screen; once it is cancelled it cannot schedule again, so the
	 * timeout can be armed only once per activity.
	 */
	private Timer timer = new Timer(); 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
		// set top gui
		ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.drawable.top_bar)); 
		getSupportActionBar().setBackgroundDrawable(colorDrawable);
		
		getSupportActionBar().setIcon(R.drawable.logo);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		
		// set LoginManager
		LoginManager.getInstance().setmPrefs(getSharedPreferences(GENERAL_CONST.PREFS_NAME, MODE_PRIVATE));	
		// Installed before checkUserLogin, so that a result delivered later still reaches this
		// screen.
		LoginManager.getInstance().callback = new MyCallbackStr() {

			public void callbackCall(String result) {			
				// A version mismatch stops the timeout and leaves only Close or Update; both end
				// in onExit, which destroys LoginManager before the base exit runs.
				if (result.equals(ERROR_CODE.VERSION_CODE_WRONG)) {
					timer.cancel(); 
					AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this)
				    .setMessage("a new version of OSEF is available. you must update to continue using OSEF.")
				    .setTitle("Update required");

				    builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which) {
				        	onExit();
				        }
				    });
				    builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which) {
							// open new link
				        	Intent intent = new Intent(Intent.ACTION_VIEW);
				        	intent.setData(Uri.parse("market://details?id=com.valrorix"));
				        	startActivity(intent);
				        	onExit();
				        }
				    });

				    AlertDialog alertDialog = builder.create();
				    alertDialog.show();
					return;
				}
				
				onCheckUserLogin();
			}
		};
		
		LoginManager.getInstance().setWorkAct(this);
		
		// start connect
		int error_code = LoginManager.getInstance().checkUserLogin();
		if (error_code != ERROR_CODE.WAIT)
			onCheckUserLogin();
		else {
			this.timer.schedule(new ConnectWaitTask(), 20000L);
		}
	}
	
	
	/**
	 * Cancels the timeout first, so that ConnectWaitTask cannot show a second error after an
	 * answer has come. A logged-in user is identified in Mixpanel People by user id, with the name
	 * and, when it is non-empty, the FB ID. MainActivity then replaces this screen without
	 * animation.
	 */
	private void onCheckUserLogin() {
		timer.cancel();
		
		if (LoginManager.getInstance().IsUserLogin()) {
			MixpanelAPI.People people = ((OsefApplication)getApplication()).getMixpanel().getPeople();
		
			people.identify(LoginManager.getInstance().myUserObj.userId);
			people.set("Name", LoginManager.getInstance().myUserObj.name);
			if (LoginManager.getInstance().myUserObj.fb_id != null && !LoginManager.getInstance().myUserObj.fb_id.equals(""))
				people.set("FB ID", LoginManager.getInstance().myUserObj.fb_id);
			
			Intent mainIntent = new Intent().setClass(SplashActivity.this, MainActivity.class);
		    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);   
		    startActivity(mainIntent);
		    finish();
		}
		else {
			this.runOnUiThread(new Runnable() {
				public void run() {
					
					new ErrorAlert(SplashActivity.this).showErrorDialog("Connecting Error", "Please check your internet connection and try again");
                }
			});
		}
		
	}
	
	
	@Override
	public void onExit() {
		LoginManager.getInstance().destroy();
		super.onExit();
	}
	
	@Override
	protected void onDestroy() {

		BugSenseHandler.closeSession(this);
		this.timer.cancel();		
		super.onDestroy();
	}
	
	
	
	// sub class
	
	class ConnectWaitTask extends TimerTask {
        public void run() {
        	runOnUiThread(new Runnable() {
				public void run() {
					BugSenseHandler.sendEvent("SplashActivity - Connect to Server Error");
					new ErrorAlert(SplashActivity.this).showErrorDialog("Connecting Error", "Please check your internet connection and try again");
                }
			});
        	
        }
    }
	
}
