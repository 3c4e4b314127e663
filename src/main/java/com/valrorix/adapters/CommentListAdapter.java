/*
 * Shows each CommObj as a list row with a profile picture, author name and text. getView reuses
 * recycled rows by caching their child views in a CommHolder kept as the row's tag, so the lookups
 * run once per inflated row.
 */
package com.valrorix.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.facebook.widget.ProfilePictureView;
import com.valrorix.LoginManager;
import com.valrorix.R;
import com.valrorix.dataObj.CommHolder;
import com.valrorix.dataObj.CommObj;

public class CommentListAdapter extends ArrayAdapter<CommObj> {
	Context  context;
	int layoutResourceId;
	CommObj data[] = null;
	
	public CommentListAdapter(Context context, int layoutResourceId,
			CommObj[] data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}		
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)    {		
		View row = convertView;
		CommHolder holder = null;
		if(row == null) {
			// The constructor's context must be an Activity, because it is cast here to get the
			// layout inflater.
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);			
			holder = new CommHolder();			
			holder.img_profile = (ProfilePictureView)row.findViewById(R.id.img_com_row_profile);
			holder.txt_com_name = (TextView)row.findViewById(R.id.txt_com_name);
			holder.txt_com_text = (TextView)row.findViewById(R.id.txt_com_text);
			row.setTag(holder);
		}
		else {
			holder = (CommHolder)row.getTag();
		}
		
		CommObj obj = data[position];
		
		// A picture is loaded only when LoginManager has an FBUserObj and the fb_id has two or
		// more characters; otherwise null clears any picture left on a recycled row.
		if (LoginManager.getInstance().FBUserObj != null && obj.fb_id != null && obj.fb_id.length() > 1) {
			holder.img_profile.setProfileId(obj.fb_id);
		}
		else {
			holder.img_profile.setProfileId(null);
		}
		holder.txt_com_name.setText(obj.user_name);
		holder.txt_com_text.setText(obj.comment);
		holder.comm_id = obj.id;
		
		return row;
	}
}
