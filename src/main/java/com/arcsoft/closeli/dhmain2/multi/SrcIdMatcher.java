package com.arcsoft.closeli.dhmain2.multi;

/**
 * Decides whether the cell bound to a device starts shown (playing) or hidden.
 */
public interface SrcIdMatcher {
    boolean matches(String srcId);
}
