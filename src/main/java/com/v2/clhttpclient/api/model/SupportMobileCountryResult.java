/*
 * Cloud answer listing CountryDetail entries in its countryConf field.
 */
package com.v2.clhttpclient.api.model;

import java.util.List;

public class SupportMobileCountryResult extends CloudRequestResult {
    private List<CountryDetail> countryConf;

    public List<CountryDetail> getCountryConf() { return countryConf; }
}
