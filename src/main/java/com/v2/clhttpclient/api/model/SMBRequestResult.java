/*
 * Base answer of store-business calls: code, starting at -1, and msg.
 */
package com.v2.clhttpclient.api.model;

public class SMBRequestResult {
    private int code = -1;
    private String msg;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
}
