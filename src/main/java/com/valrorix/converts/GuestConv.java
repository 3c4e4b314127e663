/*
 * Parses the "Guest" array of a server reply into UserObj entries holding user id, Facebook id,
 * display name and connection type.
 */
package com.valrorix.converts;

import com.valrorix.dataObj.UserObj;
import com.valrorix.utilities.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GuestConv {
	
	static int degreesTomicroDegrees(double currentLocation) {
		return (int)(currentLocation * 1E6);
	}
	
	public static UserObj[] fromServer (String str) {
		UserObj[] guestList = null;
		// Null, empty or one-character input, a non-object reply or a missing "Guest" array all
		// return null.
		if ((str != null) && (str.length() > 1)) {
		
			JSONObject jsonObj;
			try	{
				jsonObj = (JSONObject) new JSONTokener(str).nextValue();

				JSONArray json = jsonObj.getJSONArray("Guest");
				guestList = new UserObj[json.length()];
				
				for (int i=0; i<json.length(); i++) {
					try {
						JSONObject o = json.getJSONObject(i);

						// The guest is stored before its fields are read, so a missing key leaves
						// a partly filled guest; only a non-object element leaves a null slot.
						guestList[i] = new UserObj();
						guestList[i].userId = o.getString("user_id");
						// A "null" fb_id string is kept as text here, unlike in CommConv.
						guestList[i].fb_id = StringUtil.replaceFromServer(o.getString("fb_id"));
						guestList[i].name = StringUtil.replaceFromServer(o.getString("alternate_name"));
						guestList[i].connect_type = o.getInt("connect_type");
						
					}catch(JSONException e){
						  e.printStackTrace();
					}catch(Exception e){}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}catch(Exception e){}
		}
		
		return guestList;
	}
}
