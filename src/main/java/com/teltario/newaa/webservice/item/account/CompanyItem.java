/*
 * Gson target for one company record, filling each field from the JSON key named in its
 * annotation. Gson writes the fields directly, so the setters matter only to code that builds or
 * edits an item itself.
 */
package com.teltario.newaa.webservice.item.account;

import com.google.gson.annotations.SerializedName;

public class CompanyItem {

    /**
     * Number fields such as cityNo, companyNo, countryNo, customerType and stateProvinceNo are
     * primitive ints, so a missing or null key leaves them at 0, not null.
     */
    @SerializedName("cityNo")
    private int mCityNo;


    @SerializedName("address")
    private String mAddress;

    /**
     * companyNo and companyId are read from separate keys and kept apart; neither is derived from
     * the other here.
     */
    @SerializedName("companyNo")
    private int mCompanyNo;

    @SerializedName("companyId")
    private String mCompanyId;

    /**
     * eName and lName are stored as two separate strings; nothing in this class combines them or
     * chooses between them.
     */
    @SerializedName("eName")
    private String mEName;

    @SerializedName("lName")
    private String mLName;

    @SerializedName("countryNo")
    private int mCountryNo;

    @SerializedName("guid")
    private String mGuid;

    @SerializedName("currency")
    private String mCurrency;

    /**
     * vat is kept as text; a numeric JSON value is read into its string form.
     */
    @SerializedName("vat")
    private String mVat;

    @SerializedName("customerType")
    private int mCustomerType;

    /**
     * A boxed Boolean, so an absent key stays null and can be told apart from false.
     */
    @SerializedName("isBranchStore")
    private Boolean mIsBranchStore;

    @SerializedName("branchLocationName")
    private String mBranchLocationName;

    @SerializedName("website")
    private String mWebsite;

    @SerializedName("phone")
    private String mPhone;

    @SerializedName("postalCode")
    private String mPostalCode;

    @SerializedName("stateProvinceNo")
    private int mStateProvinceNo;

    /**
     * lat and lng are kept as strings, so any numeric use needs parsing first.
     */
    @SerializedName("lat")
    private String mLat;

    @SerializedName("lng")
    private String mLng;



    public int getCompanyNo() {
        return mCompanyNo;
    }

    public void setCompanyNo(int companyNo) {
        mCompanyNo = companyNo;
    }

    public String getCompanyId() {
        return mCompanyId;
    }

    public void setCompanyId(String companyId) {
        mCompanyId = companyId;
    }

    public String getEName() {
        return mEName;
    }

    public void setEName(String EName) {
        mEName = EName;
    }

    public String getLName() {
        return mLName;
    }

    public void setLName(String LName) {
        mLName = LName;
    }

    public int getCountryNo() {
        return mCountryNo;
    }

    public void setCountryNo(int countryNo) {
        mCountryNo = countryNo;
    }

    public String getGuid() {
        return mGuid;
    }

    public void setGuid(String guid) {
        mGuid = guid;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public void setCurrency(String currency) {
        mCurrency = currency;
    }

    public String getVat() {
        return mVat;
    }

    public void setVat(String vat) {
        mVat = vat;
    }

    /**
     * Can return null, so unboxing the result straight into a boolean throws a
     * NullPointerException.
     */
    public Boolean getIsBranchStore() {
        return mIsBranchStore;
    }

    public void setIsBranchStore(Boolean isBranchStore) {
        mIsBranchStore = isBranchStore;
    }

    public String getBranchLocationName() {
        return mBranchLocationName;
    }

    public void setBranchLocationName(String branchLocationName) {
        mBranchLocationName = branchLocationName;
    }

    public String getWebsite() {
        return mWebsite;
    }

    public void setWebsite(String website) {
        mWebsite = website;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public String getPostalCode() {
        return mPostalCode;
    }

    public void setPostalCode(String postalCode) {
        mPostalCode = postalCode;
    }

    public int getStateProvinceNo() {
        return mStateProvinceNo;
    }

    public void setStateProvinceNo(int stateProvinceNo) {
        mStateProvinceNo = stateProvinceNo;
    }

    public int getCityNo() {
        return mCityNo;
    }

    public void setCityNo(int cityNo) {
        mCityNo = cityNo;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public int getCustomerType() {
        return mCustomerType;
    }

    public void setCustomerType(int customerType) {
        mCustomerType = customerType;
    }

    /**
     * getLat and getLng return the raw strings, which are null when their keys are absent.
     */
    public String getLat() {
        return mLat;
    }

    public void setLat(String lat) {
        mLat = lat;
    }

    public String getLng() {
        return mLng;
    }

    public void setLng(String lng) {
        mLng = lng;
    }
}
