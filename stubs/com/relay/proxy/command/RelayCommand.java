// Stand-in for the relay proxy SDK's command: a command code with its index and timeout, sent to a camera through the relay.
package com.relay.proxy.command;

import org.json.JSONException;
import org.json.JSONObject;

public class RelayCommand {
    private final int command;
    private final int index;
    private final int timeout;

    public RelayCommand(int command, int index, int timeout) {
        this.command = command;
        this.index = index;
        this.timeout = timeout;
    }

    public int getCommand() {
        return command;
    }

    public int getIndex() {
        return index;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getContent() {
        JSONObject json = new JSONObject();
        try {
            json.put("command", command);
            json.put("index", index);
            json.put("timeout", timeout);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }
}
