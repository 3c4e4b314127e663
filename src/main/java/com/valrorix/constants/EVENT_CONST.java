/*
 * Ranks how a user is tied to an event, from uninitialized (-1) up to admin (3);
 * EventConv.connEvent falls back to EVENT_CONNECT_TYPE_NOT_CONNECT.
 */
package com.valrorix.constants;

final public class EVENT_CONST {
		
	public static final int EVENT_CONNECT_TYPE_NOT_INIT = -1;				//not connected and not initialized
	public static final int EVENT_CONNECT_TYPE_NOT_CONNECT = 0;				//not connected
    public static final int EVENT_CONNECT_TYPE_INVITED = 1;					//invite but still not connected 
    public static final int EVENT_CONNECT_TYPE_JOIN = 2; 					//join
    public static final int EVENT_CONNECT_TYPE_ADMIN = 3;					//admin
}
