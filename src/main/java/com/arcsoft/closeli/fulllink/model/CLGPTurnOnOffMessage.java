package com.arcsoft.closeli.fulllink.model;

/** Event 70022: a camera turned on (type 1) or off (type 0). */
public class CLGPTurnOnOffMessage extends CLGPMessage {
}
