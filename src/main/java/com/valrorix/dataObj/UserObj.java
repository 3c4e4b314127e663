/*
 * Plain holder of a user's identity, names, email, photo and login dates, with no behaviour;
 * EventObj creates an empty one as each event's default organizer.
 */
package com.valrorix.dataObj;

import java.util.Date;

/***************************************************************************
 * Specific Class holding Class UserObj
 * 
 * Purpose:
 * -------------------
 * used for organizer
 *
 ***************************************************************************/

public class UserObj
{
	 public String 	userId;
	 public String 	name;
	 public String 	first_name;
	 public String 	last_name;
	 public String 	alternate_name;
	 public String 	email;
	 
	 public int 	connect_type;
	 public String 	photo_url;
	 public String 	fb_id;
	 public Date 	create_date;
	 public Date 	last_login;
	 
}
