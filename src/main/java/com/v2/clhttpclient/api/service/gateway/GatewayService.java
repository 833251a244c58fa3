package com.v2.clhttpclient.api.service.gateway;

/**
 * Every gateway call, each answered by the handler GatewayProxy routes it to.
 */
public interface GatewayService extends AuthCodeService, ProductKeyService, CompatibilityService {
}
