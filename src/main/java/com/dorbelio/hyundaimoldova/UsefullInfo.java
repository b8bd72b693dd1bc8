/*
 * Plain holder of public fields for one entry, with titles, texts and previews in ro and ru.
 */
package com.dorbelio.hyundaimoldova;

public class UsefullInfo {
	public int id;
	public String title_ro;
	public String title_ru;
	public String image;
	public String text_ro;
	public String text_ru;
	public String updated;
	public String preview_ro;
	public String preview_ru;
	public int identifier;
	public int type;
}
