/*
 * Shows the account screen: when the shared user object in LoginManager has a valid email, it
 * fills editable name and email fields and offers save and sign-out, and otherwise it offers a
 * Facebook login button. Saving checks the input, then posts it through SendPostData, and saveComp
 * reads the reply. A successful Facebook login re-runs initLayout, so the same screen switches to
 * the logged-in view. The login and save paths share one progress dialog field, which
 * cancelProgressDialog closes.
 */
package com.valrorix;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.bugsense.trace.BugSenseHandler;
import com.valrorix.constants.ERROR_CODE;
import com.valrorix.utilities.ErrorAlert;
import com.valrorix.utilities.SendPostData;
import com.valrorix.utilities.StringUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MyAccountActivity extends BaseActivity {
	
	// my Activity
		private ProgressDialog progress_dialog;
		
		private EditText fld_user_name;
		private EditText fld_user_email;
		
		private Button btn_user_save;
		
		private ImageView btn_login_fb;
		private Button btn_sign_out;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that the action bar styling applies when the
		// window is built.
		setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account);
		
		// set top gui
				ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.drawable.top_bar)); 
				getSupportActionBar().setBackgroundDrawable(colorDrawable);
				
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setIcon(R.drawable.logo);
				getSupportActionBar().setDisplayShowTitleEnabled(false);
				
				// set LoginManager
			
				LoginManager.getInstance().setWorkAct(this);
				progress_dialog = new ProgressDialog(this);
				
				initLayout();
				
				// properties is an inherited JSON object sent with the Create Activity event; if
				// put fails, the error is only printed and tracking still runs.
				try {
					properties.put("Activity Name", "My Account Screen");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				((OsefApplication)getApplication()).getMixpanel().track("Create Activity", properties); 
	}
	
	
	/**
	 * A non-null email that passes StringUtil.isEmailValid counts as logged in. Views and
	 * listeners are bound only for the layout that is shown, so the name and email fields and both
	 * buttons stay null when the Facebook layout is shown instead. It runs again after a Facebook
	 * login succeeds.
	 */
	private void initLayout() {
		LinearLayout layout_login = (LinearLayout)findViewById(R.id.layout_login);
		LinearLayout layout_not_login = (LinearLayout)findViewById(R.id.layout_not_login);
	
		if (LoginManager.getInstance().myUserObj.email != null && StringUtil.isEmailValid(LoginManager.getInstance().myUserObj.email)) {
				
				layout_not_login.setVisibility(View.GONE);
				layout_login.setVisibility(View.VISIBLE);
				this.fld_user_name = (EditText)this.findViewById(R.id.fld_user_name); 
				this.fld_user_email = (EditText)this.findViewById(R.id.fld_user_email); 
				this.btn_user_save = (Button)this.findViewById(R.id.btn_user_save); 
				this.btn_sign_out = (Button)this.findViewById(R.id.btn_sign_out); 
			
				this.fld_user_name.setText(LoginManager.getInstance().myUserObj.name);
				this.fld_user_email.setText(LoginManager.getInstance().myUserObj.email);
				
				btn_user_save.setOnClickListener(new View.OnClickListener() {
		
					public void onClick(View arg0) {
						// A name needs at least 2 characters: "A" is rejected with a toast, while
						// "Al" goes on to the email check.
						if (fld_user_name.getText().length() < 2) {
							Toast.makeText(getApplicationContext(), "The name is too short", Toast.LENGTH_SHORT).show();
							return;
							
						}
						
						if (!StringUtil.isEmailValid(fld_user_email.getText().toString())) {
							Toast.makeText(getApplicationContext(), "The Email not valid", Toast.LENGTH_SHORT).show();
							return;
						}
						onClickSave();
					}
		
					
				});
				
				btn_sign_out.setOnClickListener(new View.OnClickListener() {
		
					public void onClick(View arg0) {
						// After logOut, the splash screen is started with CLEAR_TOP and this
						// screen finishes, so it no longer stays in the back stack.
						LoginManager.getInstance().logOut();
						Intent intent = new Intent(MyAccountActivity.this, SplashActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();	
					}
		
					
				});
		}
		else {
			layout_login.setVisibility(View.GONE);
			layout_not_login.setVisibility(View.VISIBLE);
			this.btn_login_fb = (ImageView)this.findViewById(R.id.btn_login_fb); 
			this.btn_login_fb.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					checkFacebookLogin();
				}
			});
			
			
		}
	}
	
	
	/**
	 * The callback must be installed before LoginManager.checkFacebookLogin is called, so that the
	 * result reaches this screen. On ERROR_CODE.OK the layout is rebuilt into the logged-in view.
	 * Any other result logs a BugSense event and shows an error alert on the UI thread.
	 */
	private void checkFacebookLogin() {
		progress_dialog.setMessage("Connecting ..");
		progress_dialog.setCancelable(false);
		progress_dialog.show();

		LoginManager.getInstance().callback = new MyCallbackStr() {
			public void callbackCall(String result) {
				cancelProgressDialog();

				if (result.equals(ERROR_CODE.OK)) {
			 		initLayout();
					return;
				}

				runOnUiThread(new Runnable() {
					public void run() {
						BugSenseHandler.sendEvent("Facebook Login Failed to connect");
						new ErrorAlert(MyAccountActivity.this).showErrorDialog(
								"Facebook Login", "Failed to connect ...");
					}
				});
			}
		};

		LoginManager.getInstance().checkFacebookLogin();
	}

	
	private void onClickSave() {
		if (destroy)
			return;
		
		
		String name = this.fld_user_name.getText().toString();
		String email = this.fld_user_email.getText().toString();
		
		
		// Sends the session token and user id from LoginManager along with the edited name and
		// email; the reply reaches saveComp through the sender's callback.
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", LoginManager.getInstance().token));
		params.add(new BasicNameValuePair("user_id", LoginManager.getInstance().myUserObj.userId));
		params.add(new BasicNameValuePair("user_name", name));
		params.add(new BasicNameValuePair("user_email", email));
		SendPostData sender = new SendPostData();
		
		
		sender.callback = new MyCallbackStr() {
			@Override
			public void callbackCall(String result) {
				saveComp(result);
			}
		};
		
		progress_dialog = new ProgressDialog(this);
		progress_dialog.setMessage("Update ...");
		progress_dialog.setCancelable(false);
		progress_dialog.show();
		sender.sendPostRequest("webServ/GuestUpdateUser.ashx", params);
	}
	
	
	/**
	 * Only an errorCode equal to ERROR_CODE.OK counts as success, and only then are the field
	 * values copied into the shared user object. A null reply, text that does not parse, a
	 * non-object value (the cast throws) and a missing errorCode all lead to the same failure
	 * dialog. The progress dialog is closed in every case.
	 */
	private void saveComp(String result) {
		if (result == null || result == "") {
			new ErrorAlert(this).showErrorDialog("Server Error", "The update failed");
		}
		else
		{
			try {
				JSONTokener tokener = new JSONTokener(result);		
				JSONObject obj = (JSONObject)tokener.nextValue();	
				
				String errorCode = obj.getString("errorCode");
				if (errorCode.equals(ERROR_CODE.OK)) {
					Toast.makeText(getApplicationContext(), "The update was successful", Toast.LENGTH_SHORT).show();
					LoginManager.getInstance().myUserObj.name =  fld_user_name.getText().toString();
					LoginManager.getInstance().myUserObj.email = fld_user_email.getText().toString();
				}
				else
					new ErrorAlert(this).showErrorDialog("Server Error", "The update failed");
			}
			catch (JSONException e) {
				new ErrorAlert(this).showErrorDialog("Server Error", "The update failed");
			}
			catch (Exception e) {
				new ErrorAlert(this).showErrorDialog("Server Error", "The update failed");
			}
		}
		cancelProgressDialog();	
	}
	
	private void cancelProgressDialog() {
		if (progress_dialog != null) {
			if (progress_dialog.isShowing())
				progress_dialog.cancel();		
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the returned result to the Facebook object held by LoginManager, so that a login
		// started from this screen can complete.
		LoginManager.getInstance().facebook.authorizeCallback(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(this, MainActivity.class);
		    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
}
