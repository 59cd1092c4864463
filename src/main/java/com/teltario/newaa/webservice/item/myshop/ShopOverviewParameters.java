package com.teltario.newaa.webservice.item.myshop;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Query of the shop and scan overview services: one company and a date range ("yyyy/MM/dd", both
 * ends included). Sent as URL-encoded JSON in the "parms" query parameter.
 */
public class ShopOverviewParameters {
    @Expose
    @SerializedName("COMPANY_NO")
    private String companyNo;

    @Expose
    @SerializedName("START_DATE")
    private String startDate;

    @Expose
    @SerializedName("END_DATE")
    private String endDate;

    public void setCompanyNo(String companyNo) {
        this.companyNo = companyNo;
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
}
