/*
 * Plain holder for a country code, a website language code and a privacy URL; the fields have no
 * serialization annotations and stay null until set.
 */
package com.teltario.newaa.webservice.item;

public class DeleteAccountWebsiteItem {

    String countryCode;

    String websiteLangCode;

    String privacyUrl;


    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getWebsiteLangCode() {
        return websiteLangCode;
    }

    public void setWebsiteLangCode(String websiteLangCode) {
        this.websiteLangCode = websiteLangCode;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public void setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }
}
