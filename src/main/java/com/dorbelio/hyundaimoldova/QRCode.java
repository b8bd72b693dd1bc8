/*
 * Plain data record for one scanned QR code: text, image and identifier.
 */
package com.dorbelio.hyundaimoldova;

public class QRCode {
    
    public String text;
    public String image;
    public int identifier;

}
