package com.v2.clhttpclient.api.model;

/**
 * A country the SMS service reaches: its name, dial code and mark (locale part).
 */
public class CountryDetail {
    private String name;
    private String code;
    private String mark;

    public String getName() { return name; }
    public String getCode() { return code; }
    public String getMark() { return mark; }
}
