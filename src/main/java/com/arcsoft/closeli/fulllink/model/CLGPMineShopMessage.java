package com.arcsoft.closeli.fulllink.model;

/** Event 70027: a visit to the shop page. */
public class CLGPMineShopMessage extends CLGPMessage {
}
