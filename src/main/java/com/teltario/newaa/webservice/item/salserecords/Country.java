package com.teltario.newaa.webservice.item.salserecords;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Query parameter of the one-svc country calls; Gson turns it into the "parms" value.
 */
public class Country {

    @SerializedName("COUNTRY_ID")
    @Expose
    private String countryId;

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }
}
