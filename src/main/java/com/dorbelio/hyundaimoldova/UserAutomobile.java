/*
 * Plain data holder with public fields for one user automobile record.
 */
package com.dorbelio.hyundaimoldova;

public class UserAutomobile   {

  public UserAutomobile() {
    super();
  }
  public int identifier;
  public  String vin;
  public String name;
  public  String year;
  public  String next_to;
}
