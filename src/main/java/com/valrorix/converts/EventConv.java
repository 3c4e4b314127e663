/*
 * Turns server JSON into event data: fromServer builds the event list, connEvent reads the user's
 * connection type and lastJoinedEvent reads one event's id and name. A reply carrying "errorCode"
 * makes fromServer and lastJoinedEvent return null. Every method swallows parse failures rather
 * than throwing, and falls back to null, a shorter or empty array, or
 * EVENT_CONNECT_TYPE_NOT_CONNECT.
 */
package com.valrorix.converts;

import com.bugsense.trace.BugSenseHandler;
import com.valrorix.constants.EVENT_CONST;
import com.valrorix.dataObj.EventObj;
import com.valrorix.utilities.DateUtil;
import com.valrorix.utilities.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EventConv {

	/**
	 * Multiplies degrees by one million and truncates toward zero with the int cast, so 1.5 gives
	 * 1500000 and -1.5 gives -1500000.
	 */
	static int degreesTomicroDegrees(double currentLocation) {
		return (int)(currentLocation * 1E6);
	}
	
	public static EventObj[] fromServer (String str) {
		// eventIdx is the index of the last filled slot, so eventIdx+1 events have been kept; -1
		// means none.
		int eventIdx = -1;
		EventObj[] eventList = null;
		
		// A row that repeats the previous row's event_id is skipped, so only runs of adjacent
		// duplicates collapse: ids 5, 5, 7, 5 give the three events 5, 7, 5.
		int last_event_id = -1;
		
		if (str != null) {
			int len = str.length();	
			if (len > 1) {
				JSONObject jsonObj;
				try	{
					jsonObj = (JSONObject) new JSONTokener(str).nextValue();

					if (jsonObj.has("errorCode")) {
						// error in get data
						return null;
					}
					
					JSONArray json = jsonObj.getJSONArray("Events");
					// The array is sized for every row because duplicates are only found while
					// looping; the copy below drops the unused tail.
					eventList = new EventObj[json.length()];
					
					for (int i=0; i<json.length(); i++) {
						try {
							JSONObject o = json.getJSONObject(i);
							if (o.getInt("event_id") != last_event_id) {
							
								eventList[++eventIdx] = new EventObj();
								eventList[eventIdx].id = o.getInt("event_id");
								last_event_id = eventList[eventIdx].id;
								eventList[eventIdx].name = StringUtil.replaceFromServer(o.getString("event_name"));
								eventList[eventIdx].status = o.getInt("event_status");
								if (o.has("time_start")) {
									// Appending "Z" gives the W3CDTF string a UTC designator, so
									// the server time is read as UTC.
									eventList[eventIdx].startTime = DateUtil.parseW3CDTFDate(o.getString("time_start") + "Z");
								}
								if (o.has("time_end")) {
									eventList[eventIdx].endTime = DateUtil.parseW3CDTFDate(o.getString("time_end") + "Z");
								}
								if (o.has("organizer_name")) {
									eventList[eventIdx].organizer.name = StringUtil.replaceFromServer(o.getString("organizer_name"));
								}
								if (o.has("creator_user_id")) {
									eventList[eventIdx].organizer.userId = StringUtil.replaceFromServer(o.getString("creator_user_id"));
								}
								if (o.has("connect_type")) {
									eventList[eventIdx].connectType = o.getInt("connect_type");
								}
								if (o.has("event_type")) {
									eventList[eventIdx].type = o.getInt("event_type");
								}
								if (o.has("loc_name")) {
									eventList[eventIdx].location = StringUtil.replaceFromServer(o.getString("loc_name"));
								}
								if (o.has("loc_address")) {
									eventList[eventIdx].locationAddress = StringUtil.replaceFromServer(o.getString("loc_address"));
								}
								if (o.has("details")) {
									eventList[eventIdx].description = StringUtil.replaceFromServer(o.getString("details"));
								}
								if (o.has("event_view")) {
									eventList[eventIdx].view = o.getString("event_view");
								}
								if (o.has("event_share")) {
									eventList[eventIdx].share = o.getString("event_share");
								}
								if (o.has("event_like")) {
									eventList[eventIdx].like = o.getString("event_like");
								}
								if (o.has("password")) {
									eventList[eventIdx].password = o.getString("password");
								}
							}
							
						}catch(JSONException e){
							  // A row whose event_id can't be read is skipped. A failure after the
							  // slot was created leaves that event with only the fields set so
							  // far.
							  BugSenseHandler.sendException(e);
			    				e.printStackTrace();
						}catch(Exception e){}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}catch(Exception e){}
				
				// a failed parse still yields an empty list
				EventObj[] returnList = new EventObj[eventIdx+1];
				
				if (eventList != null) {
			        // Copies only the eventIdx+1 kept events, so callers get an array with no
			        // trailing null slots.
			        System.arraycopy(eventList, 0, returnList, 0, eventIdx+1);
			        eventList = null;
				}
				return returnList;
			}
		}	
		
		return null;
	}
	
	public static int connEvent(String str){
		int connectType = EVENT_CONST.EVENT_CONNECT_TYPE_NOT_CONNECT;
		
		if ((str!= null) && (str.length() > 1)) {
			JSONObject jsonObj;
			try	{
				jsonObj = (JSONObject) new JSONTokener(str).nextValue();
				connectType = jsonObj.getInt("connect_type");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}catch(Exception e){}
			
		}
		return connectType;
		
	}
	
	public static EventObj lastJoinedEvent(String str) {
		EventObj eventObj = null;
		JSONObject jsonObj;
		
		if ((str!= null) && (str.length() > 1)) {
			try {
				jsonObj = (JSONObject) new JSONTokener(str).nextValue();
				if (jsonObj.has("errorCode")) {
					// error in get data
					return null;
				}
				eventObj = new EventObj();
				eventObj.id = jsonObj.getInt("event_id");
				// Only id and name are read, and the name is not passed through
				// StringUtil.replaceFromServer.
				eventObj.name = jsonObj.getString("event_name");
				
			} catch (JSONException e) {
				eventObj = null;
				e.printStackTrace();
			}catch(Exception e){}
		}
		return eventObj;
	}
	
}
