/*
 * Describes one banner record in a country's banner list, which Gson fills field by field from the
 * keys named in @SerializedName. Fields typed Object take whatever JSON value arrives: with
 * default Gson a string stays a String, a number becomes a Double, an object becomes a map and an
 * array becomes a list. Callers must therefore check the runtime type before casting. The three
 * list fields start as null and stay null when their key is absent, while an empty JSON array
 * gives an empty list.
 */
package com.teltario.newaa.webservice.item.companyinfo;

import com.teltario.newaa.webservice.item.register.ImageItem;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BannerItem {
    @Expose
    @SerializedName("bannerNo")
    private Integer bannerNo;

    @Expose
    @SerializedName("countryNo")
    private Integer countryNo;

    @Expose
    @SerializedName("appPlatform")
    private String appPlatform;

    @Expose
    @SerializedName("bannerName")
    private String bannerName;

    /**
     * Start and end dates are stored as the raw strings from the payload, and nothing in this
     * class compares them or checks their format.
     */
    @Expose
    @SerializedName("startDate")
    private String startDate;

    @Expose
    @SerializedName("endDate")
    private String endDate;

    @Expose
    @SerializedName("accountType")
    private String accountType;

    /**
     * Because the field is Object, a payload value of 5 comes back from getDescription() as the
     * Double 5.0 and a value of "abc" as a String. A cast to String fails on the first of these.
     */
    @Expose
    @SerializedName("description")
    private Object description;

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("previewImageUrl")
    private Object previewImageUrl;

    @Expose
    @SerializedName("imageUrl")
    private Object imageUrl;

    /**
     * cdt is typed String, so a JSON object in that key makes Gson fail the whole parse. udt is
     * Object and accepts any JSON value.
     */
    @Expose
    @SerializedName("cdt")
    private String cdt;

    @Expose
    @SerializedName("udt")
    private Object udt;

    @Expose
    @SerializedName("creator")
    private String creator;

    @Expose
    @SerializedName("modifier")
    private Object modifier;

    @Expose
    @SerializedName("targetType")
    private Object targetType;

    /**
     * Elements are read as plain Objects with the same type mapping as the single Object fields,
     * so a list of JSON numbers arrives as Doubles.
     */
    @Expose
    @SerializedName("target")
    private List<Object> target = null;

    /**
     * Gson builds each element as an ImageItem from its JSON object. The getter returns this same
     * list, so changes made through it change this banner.
     */
    @Expose
    @SerializedName("imageList")
    private List<ImageItem> imageList = null;

    @Expose
    @SerializedName("logList")
    private List<Object> logList = null;

    public Integer getBannerNo() {
        return bannerNo;
    }

    public void setBannerNo(Integer bannerNo) {
        this.bannerNo = bannerNo;
    }

    public Integer getCountryNo() {
        return countryNo;
    }

    public void setCountryNo(Integer countryNo) {
        this.countryNo = countryNo;
    }

    public String getAppPlatform() {
        return appPlatform;
    }

    public void setAppPlatform(String appPlatform) {
        this.appPlatform = appPlatform;
    }

    public String getBannerName() {
        return bannerName;
    }

    public void setBannerName(String bannerName) {
        this.bannerName = bannerName;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public Object getDescription() {
        return description;
    }

    public void setDescription(Object description) {
        this.description = description;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Object getPreviewImageUrl() {
        return previewImageUrl;
    }

    public void setPreviewImageUrl(Object previewImageUrl) {
        this.previewImageUrl = previewImageUrl;
    }

    public Object getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(Object imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCdt() {
        return cdt;
    }

    public void setCdt(String cdt) {
        this.cdt = cdt;
    }

    public Object getUdt() {
        return udt;
    }

    public void setUdt(Object udt) {
        this.udt = udt;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public Object getModifier() {
        return modifier;
    }

    public void setModifier(Object modifier) {
        this.modifier = modifier;
    }

    public Object getTargetType() {
        return targetType;
    }

    public void setTargetType(Object targetType) {
        this.targetType = targetType;
    }

    public List<Object> getTarget() {
        return target;
    }

    public void setTarget(List<Object> target) {
        this.target = target;
    }

    public List<ImageItem> getImageList() {
        return imageList;
    }

    public void setImageList(List<ImageItem> imageList) {
        this.imageList = imageList;
    }

    public List<Object> getLogList() {
        return logList;
    }

    public void setLogList(List<Object> logList) {
        this.logList = logList;
    }
}
