package com.arcsoft.closeli.fulllink.model;

/** Event 70017: sound turned on or off on the live page (type 0 mute, 1 sound). */
public class CLGPSetMuteMessage extends CLGPMessage {
}
