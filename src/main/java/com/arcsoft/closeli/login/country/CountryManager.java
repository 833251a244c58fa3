/*
 * Singleton holding the built-in list of 23 countries, the user's selected country and the set the
 * server reports as supported. On construction the selection is taken from a locale string, fixed
 * to "zh_CN" when AppConfig.fastHeartbeat is set, otherwise the device default.
 * fetchSupportedCountries replaces supportedCountries asynchronously, and
 * isSelectedCountrySupported checks the selection against whatever that list holds at the time.
 * The country screen and its prefs write go through setSelectedCountry.
 */
package com.arcsoft.closeli.login.country;

import android.text.TextUtils;

import com.arcsoft.closeli.AdvertService;
import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.login.model.Country;
import com.v2.clhttpclient.api.callback.ResultCallback;
import com.v2.clhttpclient.api.model.CountryDetail;
import com.v2.clhttpclient.api.model.SupportMobileCountryResult;

import java.util.ArrayList;
import java.util.Locale;

public class CountryManager {

    /**
     * Created eagerly when the class loads, so the constructor's locale lookup runs then.
     */
    private static final CountryManager INSTANCE = new CountryManager();

    private ArrayList<Country> countries = new ArrayList<>();
    // countries supported by the server, initially the built-in list
    private final ArrayList<Country> supportedCountries = new ArrayList<>();
    private Country selectedCountry;

    private CountryManager() {
        countries.add(new Country("Australia", 61, "AU"));
        countries.add(new Country("Canada", 1, "CA"));
        countries.add(new Country("中国大陆", 86, "CN"));
        countries.add(new Country("France", 33, "FR"));
        countries.add(new Country("Deutschland", 49, "DE"));
        countries.add(new Country("にっぽんこく", 81, "JP"));
        countries.add(new Country("Malaysia", 60, "MY"));
        countries.add(new Country("New Zealand", 64, "NZ"));
        countries.add(new Country("República Portuguesa", 351, "PT"));
        countries.add(new Country("Italia", 39, "IT"));
        countries.add(new Country("대한민국", 82, "KR"));
        countries.add(new Country("Republika ng Pilipinas", 63, "PH"));
        countries.add(new Country("Россия", 7, "RU"));
        countries.add(new Country("España", 34, "ES"));
        countries.add(new Country("Singapore", 65, "SG"));
        countries.add(new Country("Türkiye Cumhuriyeti", 90, "TR"));
        countries.add(new Country("中國台灣", 886, "TW"));
        countries.add(new Country("United Kingdom", 44, "GB"));
        countries.add(new Country("United States of America", 1, "US"));
        countries.add(new Country("Việt Nam", 84, "VN"));
        countries.add(new Country("Indonesia", 62, "ID"));
        countries.add(new Country("The United Arab Emirates", 971, "AE"));
        countries.add(new Country("India", 91, "IN"));

        if (AppConfig.fastHeartbeat) {
            setSelectedCountry(findByLocale("zh_CN"));
        } else {
            setSelectedCountry(findByLocale(Locale.getDefault().toString()));
        }

        // Copied after the selection is made, so the selected entry is present in the list until
        // the server replaces it.
        supportedCountries.addAll(countries);
    }

    public static CountryManager getInstance() {
        return INSTANCE;
    }

    public ArrayList<Country> getCountries() {
        return countries;
    }

    /**
     * Returns the first country whose mark occurs anywhere in loc, in list order: "zh_CN" passes
     * AU and CA and matches CN, "de_DE" matches DE. With no match, e.g. "fi_FI", it falls back to
     * the first entry, Australia; an empty loc returns the current selection, which is still null
     * during construction.
     */
    public Country findByLocale(String loc) {
        if (TextUtils.isEmpty(loc)) return selectedCountry;
        for (Country c : countries) {
            if (loc.contains(c.getMark())) {
                return c;
            }
        }
        return countries.get(0);
    }

    /**
     * Asynchronous; supportedCountries changes only in the callback, and a null result or null
     * country list leaves the previous contents.
     */
    public void fetchSupportedCountries() {
        AdvertService.getInstance().getSupportMobileCountry(new ResultCallback<SupportMobileCountryResult>() {
            @Override
            public void onResult(SupportMobileCountryResult res) {
                if (res != null && res.getCountryConf() != null) {
                    supportedCountries.clear();
                    for (CountryDetail countryDetail : res.getCountryConf()) {
                        // Integer.valueOf throws NumberFormatException on a non-numeric code,
                        // which stops the loop with only the entries added so far.
                        supportedCountries.add(new Country(countryDetail.getName(),
                                Integer.valueOf(countryDetail.getCode()), countryDetail.getMark()));
                    }
                    Logger.info("CountryManager", "supportCountrys = " + supportedCountries.size());
                }
            }
        });
    }

    public boolean isSelectedCountrySupported() {
        // contains compares with Country.equals, so after a server refresh the result depends on
        // how Country defines equality.
        return supportedCountries.contains(selectedCountry);
    }

    public void setSelectedCountry(Country c) {
        selectedCountry = c;
    }

    public Country getSelectedCountry() {
        return selectedCountry;
    }

    public int getSelectedCode() {
        // Dereferences the selection, so it needs a non-null selected country.
        return selectedCountry.getCode();
    }
}
