/*
 * Carries one comment's id, author name, fb_id and text, with name and text starting empty.
 */
package com.valrorix.dataObj;

public class CommObj
{

	public int id;
	public String user_name		= "";
	public String fb_id;
	public String comment		= "";
	
	public void destroy()
	{
	}
}
