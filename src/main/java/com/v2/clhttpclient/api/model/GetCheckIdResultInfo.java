/*
 * Marker subtype of EsdRequestResult; only failflag and message are read.
 */
package com.v2.clhttpclient.api.model;

public class GetCheckIdResultInfo extends EsdRequestResult {
}
