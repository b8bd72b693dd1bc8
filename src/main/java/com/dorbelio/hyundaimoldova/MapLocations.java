/*
 * Plain record for one stored map point: row, names, type and coordinates.
 */
package com.dorbelio.hyundaimoldova;

public class MapLocations {
	public int dbID;
	public String name_ru;
	public String name_ro;
	public int identifier;
	public int type;
	public double latitude;
	public double longitude;
}
