/*
 * Describes one photo's id, owner, names, size and status, and can hold its bitmap, which destroy
 * releases.
 */
package com.valrorix.dataObj;

import android.graphics.Bitmap;

public class PhotoObj
{

	public int 		id;
	public String 	userId;
	public String 	photo_name;
	public String 	file_name;
	public int 		width;
	public int 		height;
	public int 		photo_status;
	public Bitmap 	photo_data = null;
	
	public void destroy()
	{
		this.photo_data = null;
	}
}
