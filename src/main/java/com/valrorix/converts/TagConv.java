/*
 * Parses the "Tags" array of a server reply in two forms: fromServer builds full TagObj entries,
 * while fromServerList keeps only the tag names as strings. Both return null for null, empty or
 * one-character input, a non-object reply or a missing "Tags" array.
 */
package com.valrorix.converts;

import com.valrorix.dataObj.TagObj;
import com.valrorix.utilities.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TagConv {
	
	public static TagObj[] fromServer (String str) {
		TagObj[] tagList = null;
		if ((str != null) && (str.length() > 1)) {
		
			try	{
				JSONObject jsonObj = (JSONObject) new JSONTokener(str).nextValue();

				JSONArray json = jsonObj.getJSONArray("Tags");
				tagList = new TagObj[json.length()];
				
				for (int i=0; i<json.length(); i++) {
					try {
						JSONObject o = json.getJSONObject(i);

						// The TagObj is stored before its fields are read, so a missing key leaves
						// a partly filled tag rather than a null slot; only a non-object element
						// leaves null.
						tagList[i] = new TagObj();
						tagList[i].id = o.getInt("tag_id");
						tagList[i].tag = StringUtil.replaceFromServer(o.getString("tag_name"));
						tagList[i].tag_details = StringUtil.replaceFromServer(o.getString("tag_details"));
						tagList[i].connect_type = o.getInt("connect_type");
					}catch(JSONException e){
						  e.printStackTrace();
					}catch(Exception e){}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}catch(Exception e){}
		}
		
		return tagList;
	}
	
	public static String[] fromServerList (String str) {
		String[] tagList = null;
		if ((str != null) && (str.length() > 1)) {
		
			try	{
				JSONObject jsonObj = (JSONObject) new JSONTokener(str).nextValue();

				JSONArray json = jsonObj.getJSONArray("Tags");
				tagList = new String[json.length()];
				
				for (int i=0; i<json.length(); i++) {
					try {
						JSONObject o = json.getJSONObject(i);

						// Here a row that fails to parse leaves a null name in the array.
						tagList[i] = StringUtil.replaceFromServer(o.getString("tag_name"));
					}catch(JSONException e){
						  e.printStackTrace();
					}catch(Exception e){}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}catch(Exception e){}
		}
		
		return tagList;
	}
}
