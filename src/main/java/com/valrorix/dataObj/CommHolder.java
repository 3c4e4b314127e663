/*
 * Groups the views of one comment row with the id of the comment it shows, so a list row keeps its
 * text, name and picture views together.
 */
package com.valrorix.dataObj;

import android.widget.TextView;

import com.facebook.widget.ProfilePictureView;

public class CommHolder
{
	public TextView txt_com_text;
	public TextView txt_com_name;
	public ProfilePictureView img_profile;
	public int comm_id;
	
}
