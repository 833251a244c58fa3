package com.arcsoft.closeli.fulllink.model;

/** Event 70015: a snapshot taken on the live page. */
public class CLGPCaptureFrameMessage extends CLGPMessage {
}
