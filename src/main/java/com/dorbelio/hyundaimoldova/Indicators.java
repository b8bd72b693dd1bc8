/*
 * Plain data holder: integer identifier plus image, text and updated strings.
 */
package com.dorbelio.hyundaimoldova;

public class Indicators {
	
	public int identifier;
	
	public String image;
	
	public String image_pressed;
	
	public String text_ru;
	
	public String text_ro;
	
	public String updated;
}
