package com.arcsoft.closeli.fulllink.model;

/** Event 70011: a device notice (1 online, 2 offline or status change, 3 doorbell ring). */
public class CLGPDNotifyMessage extends CLGPMessage {
}
