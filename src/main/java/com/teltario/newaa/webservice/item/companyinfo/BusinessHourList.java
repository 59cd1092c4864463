/*
 * Holds one business-hours entry for a company as Gson maps it from JSON. The fields have
 * upper-case Java names but are bound to lower-camel JSON keys by @SerializedName. Renaming a
 * field therefore leaves parsing intact, while changing an annotation value breaks it. No field
 * has @Expose, so a Gson built with excludeFieldsWithoutExposeAnnotation leaves every field at its
 * default.
 */
package com.teltario.newaa.webservice.item.companyinfo;

import com.google.gson.annotations.SerializedName;

public class BusinessHourList {
    /**
     * CompanyNo and IsOpen are primitives, so an absent key reads as 0 or false and cannot be told
     * apart from a real value.
     */
    @SerializedName("companyNo")
    private int CompanyNo;

    @SerializedName("businessDate")
    private String BusinessDate;

    @SerializedName("businessSeq")
    private String BusinessSeq;

    @SerializedName("openTime")
    private String OpenTime;

    @SerializedName("closeTime")
    private String CloseTime;

    /**
     * The matching accessors are isOpen() and setOpen(), and Gson ignores them because it reads
     * and writes the field directly.
     */
    @SerializedName("isOpen")
    private boolean IsOpen;

    public int getCompanyNo() {
        return CompanyNo;
    }

    public void setCompanyNo(int companyNo) {
        CompanyNo = companyNo;
    }

    public String getBusinessDate() {
        return BusinessDate;
    }

    public void setBusinessDate(String businessDate) {
        BusinessDate = businessDate;
    }

    public String getBusinessSeq() {
        return BusinessSeq;
    }

    public void setBusinessSeq(String businessSeq) {
        BusinessSeq = businessSeq;
    }

    public String getOpenTime() {
        return OpenTime;
    }

    public void setOpenTime(String openTime) {
        OpenTime = openTime;
    }

    public String getCloseTime() {
        return CloseTime;
    }

    public void setCloseTime(String closeTime) {
        CloseTime = closeTime;
    }

    public boolean isOpen() {
        return IsOpen;
    }

    public void setOpen(boolean open) {
        IsOpen = open;
    }
}
