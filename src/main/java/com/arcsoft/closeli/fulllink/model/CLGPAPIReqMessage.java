package com.arcsoft.closeli.fulllink.model;

/** Event 70010: one cloud API request, with its region, path and body. */
public class CLGPAPIReqMessage extends CLGPMessage {

    public void setRegion(String region) {
        put("region", region);
    }

    public void setPath(String path) {
        put("path", path);
    }

    public void setBody(String body) {
        put("body", body);
    }
}
