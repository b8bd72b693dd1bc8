/*
 * Plain data holder: one currency's name, sell text and buy text.
 */
package com.dorbelio.hyundaimoldova;

public class CurrencyValute {
	public String name;
	public String valuteSell;
	public String valuteBuy;
}
