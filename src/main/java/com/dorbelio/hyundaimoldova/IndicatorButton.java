/*
 * Plain data holder for two image strings and two text strings.
 */
package com.dorbelio.hyundaimoldova;

public class IndicatorButton {

	public String image;
	
	public String image_pressed;
	
	public String text_ru;
	
	public String text_ro;
}
