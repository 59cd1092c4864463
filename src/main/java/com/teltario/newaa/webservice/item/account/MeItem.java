/*
 * Gson target for the signed-in user's profile: identity, names, contact details, location ids,
 * social network account, country, consent flags, notice settings and roles. Each field is filled
 * from the JSON key in its annotation, and the getters and setters only read and write those
 * fields.
 */
package com.teltario.newaa.webservice.item.account;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MeItem {

    /**
     * userNo is an int and stays 0 when its key is missing, while userId, loginId and guid are
     * separate strings that are null when missing.
     */
    @SerializedName("userNo")
    private int mUserNo;

    @SerializedName("userId")
    private String mUserId;

    @SerializedName("loginId")
    private String mLoginId;

    @SerializedName("guid")
    private String mGuid;

    @SerializedName("firstName")
    private String mFirstName;

    @SerializedName("midName")
    private String mMidName;

    @SerializedName("lastName")
    private String mLastName;

    @SerializedName("email")
    private String mEmail;

    @SerializedName("telephone")
    private String mTelephone;


    @SerializedName("mobilephone")
    private String mMobilePhone;

    @SerializedName("emailNotice")
    private String mEmailNotice;

    @SerializedName("postalCode")
    private String mPostalCode;

    @SerializedName("stateProvinceNo")
    private int mStateProvinceNo;

    @SerializedName("cityNo")
    private int mCityNo;

    /**
     * address and postalCode are free strings, while stateProvinceNo and cityNo above are int ids
     * that default to 0.
     */
    @SerializedName("address")
    private String mAddress;

    @SerializedName("socialId")
    private String mSocialId;

    /**
     * Gson matches the keys socailNetNo and socailNetAccount exactly as written here, so the
     * annotation text must match the reply keys letter for letter.
     */
    @SerializedName("socailNetNo")
    private int mSocailNetNo;

    @SerializedName("socailNetAccount")
    private String mSocailNetAccount;

    /**
     * role is a single string kept beside the roles list of RoleItem below; the two are read from
     * different keys and parsed separately.
     */
    @SerializedName("role")
    private String mRole;

    @SerializedName("countryNo")
    private int mCountryNo;

    @SerializedName("countryId")
    private String mCountryId;

    @SerializedName("countryName")
    private String mCountryName;

    /**
     * clauseFlag and privacyFlag are primitive booleans and read false when absent, unlike
     * isPaymentAgree below, which is boxed and can be null.
     */
    @SerializedName("clauseFlag")
    private boolean mClauseFlag;

    @SerializedName("privacyFlag")
    private boolean mPrivacyFlag;

    @SerializedName("isPaymentAgree")
    private Boolean mIsPaymentAgree;

    /**
     * pwdChgNotice, enabled2FA and emailNotice are kept as strings whatever their JSON type; Gson
     * reads a JSON number or boolean into its text form.
     */
    @SerializedName("pwdChgNotice")
    private String mPwdChgNotice;

    @SerializedName("enabled2FA")
    private String mEnabled2FA;

    @SerializedName("randomCode")
    private String mRandomCode;

    @SerializedName("websiteUrl")
    private String mWebsiteUrl;

    /**
     * Package-private rather than private, so other classes in this package can reach the list
     * directly as well as through getRoles.
     */
    @SerializedName("roles")
    List<RoleItem> mRoles;

    public int getUserNo() {
        return mUserNo;
    }

    public void setUserNo(int userNo) {
        mUserNo = userNo;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getLoginId() {
        return mLoginId;
    }

    public void setLoginId(String loginId) {
        mLoginId = loginId;
    }

    public String getGuid() {
        return mGuid;
    }

    public void setGuid(String guid) {
        mGuid = guid;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public String getMidName() {
        return mMidName;
    }

    public void setMidName(String midName) {
        mMidName = midName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getTelephone() {
        return mTelephone;
    }

    public void setTelephone(String telephone) {
        mTelephone = telephone;
    }

    public String getMobilePhone() {
        return mMobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        mMobilePhone = mobilePhone;
    }

    public String getEmailNotice() {
        return mEmailNotice;
    }

    public void setEmailNotice(String emailNotice) {
        mEmailNotice = emailNotice;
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

    public String getSocialId() {
        return mSocialId;
    }

    public void setSocialId(String socialId) {
        mSocialId = socialId;
    }

    /**
     * The accessor names keep the Socail spelling of the keys.
     */
    public int getSocailNetNo() {
        return mSocailNetNo;
    }

    public void setSocailNetNo(int socailNetNo) {
        mSocailNetNo = socailNetNo;
    }

    public String getSocailNetAccount() {
        return mSocailNetAccount;
    }

    public void setSocailNetAccount(String socailNetAccount) {
        mSocailNetAccount = socailNetAccount;
    }

    public String getRole() {
        return mRole;
    }

    public void setRole(String role) {
        mRole = role;
    }

    public int getCountryNo() {
        return mCountryNo;
    }

    public void setCountryNo(int countryNo) {
        mCountryNo = countryNo;
    }

    public String getCountryId() {
        return mCountryId;
    }

    public void setCountryId(String countryId) {
        mCountryId = countryId;
    }

    public String getCountryName() {
        return mCountryName;
    }

    public void setCountryName(String countryName) {
        mCountryName = countryName;
    }

    /**
     * Returns the parsed list itself, not a copy, so changes made through it show up here; null
     * when the key is absent.
     */
    public List<RoleItem> getRoles() {
        return mRoles;
    }

    public void setRoles(List<RoleItem> roles) {
        mRoles = roles;
    }


    public boolean getPrivacyFlag() {
        return mPrivacyFlag;
    }

    public void setPrivacyFlag(boolean privacyFlag) {
        mPrivacyFlag = privacyFlag;
    }

    public boolean getClauseFlag() {
        return mClauseFlag;
    }

    public void setClauseFlag(boolean clauseFlag) {
        mClauseFlag = clauseFlag;
    }

    /**
     * These accessor names keep the field's m prefix, unlike the others. The getter returns null
     * when isPaymentAgree was absent, so unboxing it needs a null check.
     */
    public Boolean getmIsPaymentAgree() {
        return mIsPaymentAgree;
    }

    public void setmIsPaymentAgree(Boolean paymentAgree) {
        mIsPaymentAgree = paymentAgree;
    }

    public String getPwdChgNotice() {
        return mPwdChgNotice;
    }

    public void setPwdChgNotice(String pwdChgNotice) {
        mPwdChgNotice = pwdChgNotice;
    }

    /**
     * Returns the raw text of enabled2FA; nothing here turns it into a boolean.
     */
    public String getEnabled2FA() {
        return mEnabled2FA;
    }

    public void setEnabled2FA(String enabled2FA) {
        mEnabled2FA = enabled2FA;
    }

    public String getRandomCode() {
        return mRandomCode;
    }

    public void setRandomCode(String randomCode) {
        mRandomCode = randomCode;
    }

    /**
     * websiteUrl is returned as received; no parsing or check is done here.
     */
    public String getWebsiteUrl() {
        return mWebsiteUrl;
    }

    public void setWebsiteUrl(String websiteUrl) {
        mWebsiteUrl = websiteUrl;
    }
}
