/*
 * Marker subtype of SMBRequestResult; adds nothing beyond code and msg.
 */
package com.v2.clhttpclient.api.model;

public class ChangePasswordResult extends SMBRequestResult {
}
