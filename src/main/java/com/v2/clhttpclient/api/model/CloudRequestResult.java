package com.v2.clhttpclient.api.model;

/**
 * The common answer: code 0 means done, anything else is the server's error code.
 */
public class CloudRequestResult {
    private int code = -1;
    private String description;

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + code + ", description=" + description + "}";
    }
}
