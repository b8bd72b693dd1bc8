/*
 * A plain record of public fields with no behaviour; callers fill and read them directly.
 */
package com.dorbelio.hyundaimoldova;

public class Guy {
    public int identifier;
    public String photo;
    public String name_ru;
    public String name_ro;
    public String text_ru;
    public String phone;
    public int updated;
}
