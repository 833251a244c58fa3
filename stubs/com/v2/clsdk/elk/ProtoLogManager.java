// Stand-in for the vendor SDK's telemetry log manager: hands out request ids that tie log lines of one request together.
package com.v2.clsdk.elk;

import java.util.UUID;

public class ProtoLogManager {
    public static String generateRequestId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
