/*
 * Holds a tag with its connect type and details; the constructor sets empty text and zero type.
 */
package com.valrorix.dataObj;

public class TagObj
{

	public int 		id;
	public String 	tag;
	public int 		connect_type;
	public String 	tag_details;
	
	public TagObj()
	{
		this.tag			= 	"";
		this.connect_type	=	0;
		this.tag_details	= 	"";
	}
	
	public void destroy()
	{
	}
}
