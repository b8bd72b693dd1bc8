/*
 * Plain data record of one news entry, with title, preview and text each kept in a _ro and a _ru
 * form.
 */
package com.dorbelio.hyundaimoldova;

public class News {
	
	public int identifier;
	public int typeAccess;
	public int type;
	public String date;
	public String image;
	public String text_ro;
	public String text_ru;
	public String title_ro;
	public String title_ru;
	public String updated;
	public String preview_ro;
	public String preview_ru;
	
	public News(){
		
	}
}
