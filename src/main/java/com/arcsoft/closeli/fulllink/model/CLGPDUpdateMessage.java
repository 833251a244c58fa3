/*
 * Holds the fields of a device firmware update. The operation is kept as a CLGPOperation, which
 * CLGPMessage.toJson turns into a nested JSON object. The versions and module go out as plain
 * values.
 */
package com.arcsoft.closeli.fulllink.model;

/** Event 70006: a device firmware update request. */
public class CLGPDUpdateMessage extends CLGPMessage {

    public void setOperation(CLGPOperation operation) {
        put("operation", operation);
    }

    public void setUpdateModule(int updateModule) {
        put("updateModule", updateModule);
    }

    public void setCurrentVersion(String currentVersion) {
        put("currentVersion", currentVersion);
    }

    public void setNewVersion(String newVersion) {
        put("newVersion", newVersion);
    }
}
