package com.arcsoft.closeli.fulllink.model;

/** Event 70024: a local recording on the live page. */
public class CLGPRecordMessage extends CLGPMessage {
}
