/*
 * Base answer for device-service calls, holding failflag and message; subclasses add their
 * payload.
 */
package com.v2.clhttpclient.api.model;

/**
 * Answer of the device services: failflag 0 means done.
 */
public class EsdRequestResult {
    /**
     * Starts at -1, not 0, until a value is set.
     */
    private int failflag = -1;
    private String message;

    public int getFailflag() { return failflag; }
    public void setFailflag(int failflag) { this.failflag = failflag; }
    public String getMessage() { return message; }

    @Override
    public String toString() {
        // getSimpleName names the subclass, e.g. "GetCheckIdResultInfo{failflag=-1,
        // message=null}".
        return getClass().getSimpleName() + "{failflag=" + failflag + ", message=" + message + "}";
    }
}
