/*
 * Base for the screens: every start registers the activity with LoginManager as the one it works
 * with, a destroy flag lets late async callbacks skip UI work, and a shared JSONObject holds
 * analytics properties.
 */
package com.valrorix;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import org.json.JSONObject;

public class BaseActivity extends SherlockActivity {

	public Boolean destroy = false;

	private boolean instanceStateSaved;
	
	public JSONObject properties = new JSONObject();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		destroy = false;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LoginManager.getInstance().setWorkAct(this);
	}
	
	public void onExit(){
		destroy=true;
		LoginManager.getInstance().destroy();
		finish();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		instanceStateSaved = true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Matched by title, so any subclass menu item titled "Exit" ends the session.
		if(item.getTitle().equals("Exit")){
			onExit();
			return true;
		}else{
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onDestroy() {
		destroy = true;
		properties = null;

		super.onDestroy();
	}
}
