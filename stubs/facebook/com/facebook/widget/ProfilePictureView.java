/*
 * Stand-in for the Facebook SDK's profile picture view (a sign-in service, not rebuilt). It
 * fetches no picture: it shows a plain grey square, blue once a profile id is set.
 */
package com.facebook.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class ProfilePictureView extends View {

	private String profileId;

	public ProfilePictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.LTGRAY);
	}

	public void setProfileId(String profileId) {
		this.profileId = profileId;
		setBackgroundColor(profileId == null ? Color.LTGRAY : Color.rgb(59, 89, 152));
	}

	public String getProfileId() {
		return profileId;
	}
}
