/*
 * Holds one event's details and its organizer, and sorts events by start time through compareTo.
 * Most text fields start with defaults, so they are not null until set, and the counters are kept
 * as strings starting at "0". destroy drops the organizer, the location and both times.
 */
package com.valrorix.dataObj;

import com.valrorix.constants.EVENT_CONST;

import java.util.Calendar;

/***************************************************************************
 * Specific Class holding Class EventObj
 * 
 * Purpose:
 * -------------------
 * Holds event item for the event list
 *
 ***************************************************************************/

public class EventObj implements Comparable <EventObj>
{
	public int 		id;
	public int 		type;
	public String 	userId;
	public String 	name;
	public Calendar startTime;
	
	public int 		connectType 		= EVENT_CONST.EVENT_CONNECT_TYPE_NOT_CONNECT;
	public String 	description 		= "";
	public String 	password			= "";
	public Boolean  past				= false;
	public Boolean  viewGuest			= true;
	public Boolean  rtlText				= false;
	public String 	location;
	public String 	locationAddress;
	public Calendar endTime;
	public int status;
	public int permissions;
	public String view 					= "0";
	public String share 				= "0";
	public String like 					= "0";
	public String join 					= "0";
	public String img1_url				= "";
	
	public UserObj organizer 			= new UserObj();
	
	public String getLocationName()
	{
		// Uses location only when it has more than one character, so "A" or "" falls back to
		// locationAddress, which may itself be null.
		return (this.location != null && this.location.length() > 1)? this.location : this.locationAddress;
	}
	

	public void destroy()
	{
		this.organizer 			= null;
		this.location			= null;
		this.startTime			= null;
		this.endTime			= null;
	}


	@Override
	public int compareTo(final EventObj event2)
	{
		// Orders by startTime ascending, so sorting puts the earliest start first; both events
		// need startTime set, which destroy clears.
		return this.startTime.compareTo(event2.startTime);
	}
	
}
