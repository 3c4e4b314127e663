package com.valrorix.dataObj;

import com.valrorix.MyCallbackStr;
import com.valrorix.adapters.EventListAdapter;

/***************************************************************************
 * Specific Class holding Class EventData
 * 
 * Purpose:
 * -------------------
 * Holds/transfers the object
 * event item for the event list
 * also the callback referred from the even listeners
 *
 ***************************************************************************/

public class EventData
{
	public EventObj 		event;
	public MyCallbackStr 		callback;
	/**
	 * Neither constructor sets the adapter; it is only set through setAdapter().
	 */
	private EventListAdapter   			adapter;
	
	
	public EventData()
	{}
	
	public EventData(final EventObj event)
	{
		this.event = event;
	}
	
	public EventListAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(EventListAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Clears all three references, so event, callback and adapter read null until set again.
	 */
	public void destroy()
	{
		this.event= null;
		this.callback = null;
		this.adapter = null;
	}
	
}
