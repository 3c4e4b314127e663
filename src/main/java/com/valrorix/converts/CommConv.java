/*
 * Parses the "Comments" array of a server reply into CommObj entries; every field but id passes
 * through StringUtil.replaceFromServer.
 */
package com.valrorix.converts;

import com.valrorix.dataObj.CommObj;
import com.valrorix.utilities.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CommConv {
	
	static int degreesTomicroDegrees(double currentLocation) {
		return (int)(currentLocation * 1E6);
	}
	
	public static CommObj[] fromServer (String str) {
		CommObj[] commList = null;
		// Null, empty or one-character input, a reply that is not a JSON object and a missing
		// "Comments" array all return null.
		if ((str != null) && (str.length() > 1)) {
		
			JSONObject jsonObj;
			try	{
				jsonObj = (JSONObject) new JSONTokener(str).nextValue();

				JSONArray json = jsonObj.getJSONArray("Comments");
				commList = new CommObj[json.length()];
				
				for (int i=0; i<json.length(); i++) {
					try {
						JSONObject o = json.getJSONObject(i);

						// The comment is stored before its fields are read, so a missing key
						// leaves a partly filled comment; only a non-object element leaves a null
						// slot.
						commList[i] = new CommObj();
						commList[i].id = o.getInt("id");
						commList[i].fb_id = StringUtil.replaceFromServer(o.getString("fb_id"));
						// A literal "null" becomes Java null, which the comment adapter shows as
						// no picture.
						if (commList[i].fb_id.equals("null")) {
							commList[i].fb_id = null;
						}
						commList[i].user_name = StringUtil.replaceFromServer(o.getString("alternate_name"));
						commList[i].comment = StringUtil.replaceFromServer(o.getString("comment"));
						
					}catch(JSONException e){
						  e.printStackTrace();
					}catch(Exception e){}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}catch(Exception e){}
		}
		
		return commList;
	}
}
