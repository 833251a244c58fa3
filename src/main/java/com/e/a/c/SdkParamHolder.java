/*
 * Pairs an SDK's JSON parameter object with a flag marking it as found.
 */
package com.e.a.c;

import org.json.JSONObject;

class SdkParamHolder {
    public JSONObject params;
    public boolean enabled;

    public SdkParamHolder(JSONObject params, boolean enabled) {
        this.params = params;
        this.enabled = enabled;
    }
}
