/*
 * Collects app-wide settings: list view modes, menu ids, server paths, the Facebook app id, the
 * preferences file name and the string selection codes.
 */
package com.valrorix.constants;

final public class GENERAL_CONST {
	
	public static final int VIEW_MODE_RELEVANT = 1;
	public static final int VIEW_MODE_HISTORY_ALL= 2;
	public static final int VIEW_MODE_HISTORY_MY = 3;
	public static final int VIEW_MODE_SEARCH_ALL = 4;
	public static final int MENU_SIGN_IN = 1;
	public static final int MENU_REFRESH = 2;
	
	public static String SERVER_URL = "http://photo-events.example/";
	public static String SITE_URL = "http://photo-events.example/";
	public static String THUMBNAIL_URL = "thumbnail/";
	public static String USER_ALBUM_URL = "http://photo-events.example/user_album/";
	public static String APP_ID_FB = "YOUR_FACEBOOK_APP_ID";
	
	public static String PREFS_NAME = "OsefPrefsFile";
	
	/**
	 * The select codes don't follow the view-mode numbers: VIEW_MODE_HISTORY_MY is 3 but
	 * SELECT_TYPE_HISTORY_MY is "4", so map between them by name, not by value.
	 */
	public static String SELECT_TYPE_RELEVANT = "0";
	public static String SELECT_TYPE_HISTORY_ALL = "1";
	public static String SELECT_TYPE_HISTORY_MY = "4";
	public static String SELECT_TYPE_SEARCH_ALL = "2";
	public static String SELECT_TYPE_SEARCH_MY = "3";
	public static String SELECT_TYPE_ALL = "6";
	
	public static String SELECT_ALL_PHOTOS = "1";
	public static String SELECT_MY_PHOTOS = "2";
}
