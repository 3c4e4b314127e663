/*
 * Reads the "EventPhoto" array of a server reply into PhotoObj entries holding id, owner, name,
 * stored file name, status and pixel size.
 */
package com.valrorix.converts;

import com.valrorix.dataObj.PhotoObj;
import com.valrorix.utilities.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PhotoConv {
	
	
	public static PhotoObj[] fromServer (String str) {
		PhotoObj[] photosList = null;
		// Null, empty or one-character input, a non-object reply or no "EventPhoto" array all
		// return null.
		if ((str != null) && (str.length() > 1)) {
		
			JSONObject jsonObj;
			try	{
				jsonObj = (JSONObject) new JSONTokener(str).nextValue();

				JSONArray json = jsonObj.getJSONArray("EventPhoto");
				photosList = new PhotoObj[json.length()];
				
				for (int i=0; i<json.length(); i++) {
					try {
						JSONObject o = json.getJSONObject(i);

						// The photo is stored before its fields are read, so a missing key leaves
						// a partly filled photo; only a non-object element leaves a null slot.
						photosList[i] = new PhotoObj();
						photosList[i].id = o.getInt("id");
						photosList[i].userId =  o.getString("user_id");
						photosList[i].photo_name = StringUtil.replaceFromServer(o.getString("photo_name"));
						photosList[i].file_name = o.getString("file_name");
						photosList[i].photo_status = o.getInt("photo_status");
						photosList[i].width = o.getInt("width");
						photosList[i].height = o.getInt("height");
						
					}catch(JSONException e){
						  e.printStackTrace();
					}catch(Exception e){}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}catch(Exception e){}
		}
		
		return photosList;
	}
}
