// Stand-in for the messaging SDK's command event: a device command with its JSON body.
package com.messaging.core.event;

public class CommandEvent {
    private final String srcId;
    private final String command;

    public CommandEvent(String srcId, String command) {
        this.srcId = srcId;
        this.command = command;
    }

    public String getSrcId() {
        return srcId;
    }

    public String getCommand() {
        return command;
    }
}
