/*
 * Callback that receives a ProbeResult through onResult.
 */
package com.arcsoft.closeli.hybirdbridge.iotcheck;

public interface Reporter {
    void onResult(final ProbeResult p);
}
