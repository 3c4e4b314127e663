/*
 * Pairs a list row's name view with the id and name of the event it shows.
 */
package com.valrorix.dataObj;

import android.widget.TextView;

public class EventHolder
{
	public TextView txt_name;
	public int event_id;
	public String event_name;
}
