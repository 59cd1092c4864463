/*
 * Top-level response for a country's home banners: Gson fills the country fields and bannerList,
 * whose entries are BannerItem objects, from the keys given in @SerializedName. Data flows in from
 * JSON and out through the getters, with nothing computed or checked in between. A missing
 * bannerList key leaves the list null, so callers must test for null before iterating.
 */
package com.teltario.newaa.webservice.item.companyinfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HomeBannerResponse {
    @Expose
    @SerializedName("countryNo")
    private Integer countryNo;

    @Expose
    @SerializedName("countryId")
    private String countryId;

    @Expose
    @SerializedName("name")
    private String name;

    /**
     * The Java names cName and lName give the getters getCName and getLName. The JSON keys stay as
     * written in the annotations, so renaming accessors does not affect parsing.
     */
    @Expose
    @SerializedName("cName")
    private String cName;

    @Expose
    @SerializedName("lName")
    private String lName;

    @Expose
    @SerializedName("ppTerritoryName")
    private String ppTerritoryName;

    /**
     * The link is stored as the raw string from the payload, with no format check.
     */
    @Expose
    @SerializedName("repairLink")
    private String repairLink;

    /**
     * currency and revenueCountryNo are Object, so a numeric value arrives as a Double. For
     * example, 12 becomes 12.0 rather than the Integer type used for countryNo.
     */
    @Expose
    @SerializedName("currency")
    private Object currency;

    @Expose
    @SerializedName("regType")
    private String regType;

    @Expose
    @SerializedName("revenueCountryNo")
    private Object revenueCountryNo;

    /**
     * Entries are built as BannerItem objects, each with its own nullable lists and Object-typed
     * fields.
     */
    @Expose
    @SerializedName("bannerList")
    private List<BannerItem> bannerList = null;

    public Integer getCountryNo() {
        return countryNo;
    }

    public void setCountryNo(Integer countryNo) {
        this.countryNo = countryNo;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCName() {
        return cName;
    }

    public void setCName(String cName) {
        this.cName = cName;
    }

    public String getLName() {
        return lName;
    }

    public void setLName(String lName) {
        this.lName = lName;
    }

    public String getPpTerritoryName() {
        return ppTerritoryName;
    }

    public void setPpTerritoryName(String ppTerritoryName) {
        this.ppTerritoryName = ppTerritoryName;
    }

    public String getRepairLink() {
        return repairLink;
    }

    public void setRepairLink(String repairLink) {
        this.repairLink = repairLink;
    }

    public Object getCurrency() {
        return currency;
    }

    public void setCurrency(Object currency) {
        this.currency = currency;
    }

    public String getRegType() {
        return regType;
    }

    public void setRegType(String regType) {
        this.regType = regType;
    }

    public List<BannerItem> getBannerList() {
        return bannerList;
    }

    public void setBannerList(List<BannerItem> bannerList) {
        this.bannerList = bannerList;
    }

    public Object getRevenueCountryNo() {
        return revenueCountryNo;
    }

    public void setRevenueCountryNo(Object revenueCountryNo) {
        this.revenueCountryNo = revenueCountryNo;
    }
}
