package com.arcsoft.closeli.hybirdbridge.iotcheck;

import clhybridmodule.HybridTypes;

/**
 * Plain data holder handed to Reporter.onResult, with fields set directly.
 */
public class ProbeResult {
    public int code;
    public String mac;
    public String message;
    public HybridTypes.XmppType type;
    public String deviceId;
    /** Masked account that owned the device before, when the cloud names one. */
    public String mobile;
    /** "1" when the check was enabled, else null. */
    public String flag;
}
