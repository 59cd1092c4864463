package com.teltario.newaa.webservice.item.myshop;

import com.teltario.newaa.webservice.item.onesvc.Info;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the shop and member scan overview services: INFO plus the DATA rows, one per user and
 * product line.
 */
public class ScanOverviewResponse {
    @Expose
    @SerializedName("INFO")
    private Info iNFO;

    @Expose
    @SerializedName("DATA")
    private List<ScanOverviewData> dATA;

    public List<ScanOverviewData> getData() {
        return dATA;
    }
}
