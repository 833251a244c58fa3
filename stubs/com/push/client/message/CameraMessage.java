// Stand-in for the push SDK's camera message: a typed message from a camera with its content.
package com.push.client.message;

public class CameraMessage {
    private final String srcId;
    private final int type;
    private final Object content;

    public CameraMessage(String srcId, int type, Object content) {
        this.srcId = srcId;
        this.type = type;
        this.content = content;
    }

    public String getSrcId() {
        return srcId;
    }

    public int getType() {
        return type;
    }

    public Object getContent() {
        return content;
    }
}
