package com.teltario.newaa.webservice.item.onesvc;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a response info block. Each field maps to an upper-case JSON key; a key absent
 * from the JSON leaves that field null.
 */
public class Info {

    /**
     * Record and status are boxed Integers so an absent key stays null instead of becoming 0;
     * callers must null-check before unboxing.
     */
    @SerializedName("RECORD")
    @Expose
    private Integer record;
    @SerializedName("STATUS")
    @Expose
    private Integer status;
    @SerializedName("STATUS_MESSAGE")
    @Expose
    private String statusMessage;
    /**
     * Total cost is kept as a string, so any numeric parsing is left to the caller.
     */
    @SerializedName("TOTAL_COST")
    @Expose
    private String totalCost;
    @SerializedName("REQUEST_API")
    @Expose
    private String requestApi;

    /**
     * @return The Status
     */
    public Integer getStatus() {
        return status;
    }

    /**
     * @param Status The STATUS
     */
    public void setStatus(Integer Status) {
        this.status = Status;
    }

    /**
     * @return The StatusMessage
     */
    public String getStatusMessage() {
        return statusMessage;
    }

    /**
     * @param StatusMessage The STATUS_MESSAGE
     */
    public void setStatusMessage(String StatusMessage) {
        this.statusMessage = StatusMessage;
    }

    /**
     * @return The Record
     */
    public Integer getRecord() {
        return record;
    }

    /**
     * @param Record The RECORD
     */
    public void setRecord(Integer Record) {
        this.record = Record;
    }

    /**
     * @return The TotalCost
     */
    public String getTotalCost() {
        return totalCost;
    }

    /**
     * @param TotalCost The TOTAL_COST
     */
    public void setTotalCost(String TotalCost) {
        this.totalCost = TotalCost;
    }

    /**
     * @return The requestApi
     */
    public String getRequestApi() {
        return requestApi;
    }

    /**
     * @param requestApi The REQUEST_API
     */
    public void setRequestApi(String requestApi) {
        this.requestApi = requestApi;
    }

}
