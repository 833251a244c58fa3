/*
 * Marker subtype of CloudRequestResult; only code and description are read.
 */
package com.v2.clhttpclient.api.model;

public class UpnsRegisterResult extends CloudRequestResult {
}
