// Stand-in for the vendor SDK's event model: the kinds of camera events.
package com.v2.clsdk.model;

public class EventInfo {
    public enum EventType {
        Deleted, Face, PEOPLE, Motion, Sound, PIR, TK_RING_LIVING, TK_RING_CALLING, TK_RING_MISSED
    }
}
