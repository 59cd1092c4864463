package com.teltario.newaa.webservice.item.salserecords;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one brand offered for serial-number registration in a country, mapped by the
 * upper-case keys of the one-svc replies. The selection flag is screen state only and is never
 * read from or written to JSON.
 */
public class CountryBrandItem {

    @SerializedName("BRAND_ID")
    @Expose
    private String brandId;
    @SerializedName("BRAND_NAME")
    @Expose
    private String brandName;
    @SerializedName("LOGO_PATH")
    @Expose
    private String logoPath;
    @SerializedName("SAMPLE_PATH")
    @Expose
    private String samplePath;
    /**
     * "Y" when the brand can be scanned.
     */
    @SerializedName("STATUS")
    @Expose
    private String status;

    private transient boolean select;

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public String getSamplePath() {
        return samplePath;
    }

    public String getStatus() {
        return status;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
