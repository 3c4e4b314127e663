/*
 * Holds the string codes compared against server replies, with OK as "0", plus the int states NOT,
 * YES and WAIT.
 */
package com.valrorix.constants;

final public class ERROR_CODE {
		
	public static String OK = "0";
	public static String LOGIN_DATA_MISSING = "1";
	public static String FACEBOOK_LOGIN_ERROR = "2";
	public static String VERSION_CODE_WRONG = "4";
	public static String ALREADY_CONNECTED = "5";
	
	public static String SERVER_ERROR = "10";
	
	public static int NOT = 0;
	public static int YES = 1;
	public static int WAIT = 2;

}
