/*
 * Holds one entry of a check request. It has only setters, and Gson reads its private fields under
 * their @SerializedName keys when the request body is serialized.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

/**
 * One inventory (PSI) serial number sent for checking.
 */
public class PSICheckSnApplyItem {
    /**
     * Fields the caller never sets stay null, and JsonUtil's default Gson omits them from the JSON
     * entirely.
     */
    @SerializedName("imei")
    private String imei = null;
    @SerializedName("sn")
    private String sn = null;
    @SerializedName("cn")
    private String cn = null;
    /**
     * Dates are passed through as the caller's strings, and nothing here checks their format.
     */
    @SerializedName("localRegisterDate")
    private String localRegisterDate = null;
    @SerializedName("hqRegisterDate")
    private String hqRegisterDate = null;
    @SerializedName("txid")
    private String txid = null;

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public void setLocalRegisterDate(String localRegisterDate) {
        this.localRegisterDate = localRegisterDate;
    }

    public void setHqRegisterDate(String hqRegisterDate) {
        this.hqRegisterDate = hqRegisterDate;
    }

    public void setTxid(String txid) {
        this.txid = txid;
    }
}
