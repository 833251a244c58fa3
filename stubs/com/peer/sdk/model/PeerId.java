// Stand-in for the peer SDK's peer address builder: parts (uid/key or src id) and an address type, built into one address text.
package com.peer.sdk.model;

import java.util.ArrayList;
import java.util.List;

public class PeerId {
    private final List<String> parts = new ArrayList<>();
    private int type;

    public PeerId() {
    }

    public PeerId append(String part) {
        parts.add(part == null ? "" : part);
        return this;
    }

    public void setUid(String uid) {
        parts.add(0, uid == null ? "" : uid);
    }

    public void setKey(String key) {
        append(key);
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /** "type:part/part..." */
    public String build() {
        return type + ":" + String.join("/", parts);
    }

    /** The first part of an address built by build(). */
    public static String firstPart(String address) {
        if (address == null) {
            return null;
        }
        int colon = address.indexOf(':');
        String rest = colon >= 0 ? address.substring(colon + 1) : address;
        int slash = rest.indexOf('/');
        return slash >= 0 ? rest.substring(0, slash) : rest;
    }

    @Override
    public String toString() {
        return build();
    }
}
