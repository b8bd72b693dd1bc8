/*
 * Plain holder of a list entry's icon resource and its two names.
 */
package com.dorbelio.hyundaimoldova;

public class MoreIcon {
	
	public String name_ru;
	public String name_ro;
	public int icon;
	
	public MoreIcon(){
		
	}
}
