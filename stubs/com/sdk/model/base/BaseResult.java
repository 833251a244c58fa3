// Stand-in for the vendor SDK's result base class: the code and message every cloud answer carries.
package com.sdk.model.base;

public class BaseResult {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
