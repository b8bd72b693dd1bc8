/*
 * Plain data record for a user account: profile text fields plus integer status values.
 */
package com.dorbelio.hyundaimoldova;

public class Account {
	
	public String name;
	public String vin;
	public String auto;
	public String birthday;
	public String email;
	public String phone;
	public String password;
	public String image;
	public int identifier;
	public int active;
	public int banned;
	public int blocked;
	public int in_club;
	
	public Account(){
		
	}
}
