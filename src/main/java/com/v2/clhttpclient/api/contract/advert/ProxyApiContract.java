package com.v2.clhttpclient.api.contract.advert;

/**
 * What the advert proxy offers: the advert calls, routed to AdvertApi or AdvertExtraApi.
 */
public interface ProxyApiContract extends AdvertApiContract {
}
