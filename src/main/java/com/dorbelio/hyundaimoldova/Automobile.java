/*
 * Serializable car record holding paired Russian and Romanian text fields (suffixes _ru and _ro),
 * pricing, document and image references, and a list of images.
 */
package com.dorbelio.hyundaimoldova;

import java.io.Serializable;
import java.util.ArrayList;

public class Automobile implements Serializable{
	/**
	 * Java serialization checks this value when reading, so changing it makes previously
	 * serialized objects fail to load.
	 */
	private static final long serialVersionUID = 1L;
	public int identifier;
	public int section_id;
	public String name_ru;
	public String name_ro;
	public String small_description_ru;
	public String small_description_ro;
	public int car_identifier;
	public String image;
	public int category;
	public String manual;
	public String brochure;
	public String price;
	public String currency;
	public String price_list;
	public int sort;
	public boolean active;
	public int modified;
	public String exterior_color_ru;
	public String exterior_color_ro;
	public String interior_color_ru;
	public String interior_color_ro;
	public String review_ru;
	public String review_ro;
	public String configurator_ru;
	public String configurator_ro;
	public int complectation_car_id;
	public String compectation_name_ru;
	public String compectation_name_ro;
	public String compectation_more_ro;
	public String compectation_more_ru;
	/**
	 * Unlike the other fields, this is a list; it stays null until assigned, because the
	 * constructor sets nothing.
	 */
	public ArrayList<String> images;
	
	public Automobile(){
		
	}
}
