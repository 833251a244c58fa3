// Stand-in for the relay proxy SDK's command result.
package com.relay.proxy.result;

public class RelayResult {
    private final int code;

    public RelayResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
