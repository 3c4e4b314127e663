/*
 * Builds the rows of the albums list from an EventData array: each row shows the album name and
 * carries an EventHolder with the album's id and name. Rows are inflated once and then recycled
 * through the view tag.
 */
package com.valrorix.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valrorix.R;
import com.valrorix.dataObj.EventData;
import com.valrorix.dataObj.EventHolder;

public class EventListAdapter extends ArrayAdapter<EventData> {
	Context  context;
	int layoutResourceId;
	EventData data[] = null;
	
	public EventListAdapter(Context context, int layoutResourceId,
			EventData[] data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}		
	
	/**
	 * Each row is tagged with its EventHolder, which the list's click handler reads.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)    {		
		View row = convertView;
		EventHolder holder = null;
		if(row == null) {
			// context must be an Activity, since its inflater is reached through a cast.
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);			
			holder = new EventHolder();			
			holder.txt_name = (TextView)row.findViewById(R.id.txt_name);
			row.setTag(holder);
		}
		else {
			// A recycled row already has its holder; all of its fields are overwritten below, so
			// nothing of the previous album stays.
			holder = (EventHolder)row.getTag();
		}
		
		EventData obj = data[position];
		
		holder.txt_name.setText(obj.event.name);
		// The holder keeps the id and name so a click on the row can open the right album.
		holder.event_id = obj.event.id;
		holder.event_name = obj.event.name;
		
		return row;
	}
}
