/*
 * Sets up the whole app once per process, before any activity runs: it starts a BugSense crash
 * session, creates the Mixpanel client that activities reach through getMixpanel, configures the
 * shared ImageLoader, and sends a UserInfo event with the OS release, SDK level and screen size.
 */
package com.valrorix;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.bugsense.trace.BugSenseHandler;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import org.json.JSONException;
import org.json.JSONObject;

public class OsefApplication extends Application {

	private MixpanelAPI mMixpanel;
	
	/**
	 * Holds the device properties sent once from onCreate; onCreate replaces it with a fresh
	 * object before filling it.
	 */
	private JSONObject properties = new JSONObject();
	
	@Override
	public void onCreate() {
		super.onCreate();

		 // Start the BugSense crash reporting session
		 BugSenseHandler.initAndStartSession(OsefApplication.this, getResources().getString(R.string.bugsense_key));
		 
		this.mMixpanel = MixpanelAPI.getInstance(this, getResources().getString(R.string.mixpanel_key));
		
		initImageLoader(getApplicationContext());
		
		// Get screen size
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		
		
		properties = new JSONObject();
		try {
			properties.put("Ver. RELEASE", Build.VERSION.RELEASE);
			properties.put("Ver. SDK", Build.VERSION.SDK);
			// The size is sent as width/height in pixels, for example 720/1280 on a 720 by 1280
			// portrait display; flush sends the queued event at once rather than waiting for
			// Mixpanel's batching.
			properties.put("Display size", Integer.toString(width) + "/" +Integer.toString(height));	
			// Track device info
			this.mMixpanel.track("UserInfo", properties);	
			this.mMixpanel.flush();
		} catch (JSONException e) {

		}


		 
	}
	
	public final MixpanelAPI getMixpanel()
	{
		return mMixpanel;
	}

	public final void setMixpanel(MixpanelAPI mMixpanel)
	{
		this.mMixpanel = mMixpanel;
	}
	
	
	/**
	 * Static, so any Context can call it. Loader threads run 2 below normal priority, and the
	 * memory cache is capped at 2 MB (2*1024*1024 bytes). Only one size of each image is kept in
	 * memory, disc cache files are named by MD5 hash, and the most recently queued image loads
	 * first (LIFO).
	 */
	public static void initImageLoader(Context context) {
		// This configuration tuning is custom. You can tune every option, you may tune some of them,
		// or you can create default configuration by
		//  ImageLoaderConfiguration.createDefault(this);
		// method.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
    		.threadPriority(Thread.NORM_PRIORITY - 2)
			.memoryCacheSize(2 * 1024 * 1024)
			.denyCacheImageMultipleSizesInMemory()
			.discCacheFileNameGenerator(new Md5FileNameGenerator())
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.enableLogging()
		    .build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}
}
