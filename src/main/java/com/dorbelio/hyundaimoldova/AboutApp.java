/*
 * Plain holder for one about-screen row: a label shown on the left and its value on the right.
 */
package com.dorbelio.hyundaimoldova;

public class AboutApp {
	
	
	public String left;
	public String right;
	public AboutApp(){
	}	
}
