/*
 * Holds one record parsed from a check or query reply. Gson fills the private fields by reflection
 * from their @SerializedName keys, and the class offers only getters.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

/**
 * A PP stock record held by the AA server.
 */
public class PPSnItem {
    /**
     * A key missing from the reply leaves its field null, so any getter may return null.
     */
    @SerializedName("model")
    private String model = null;
    @SerializedName("spec")
    private String spec = null;
    @SerializedName("imei")
    private String imei = null;
    @SerializedName("sn")
    private String sn = null;
    @SerializedName("cn")
    private String cn = null;
    /**
     * Dates arrive as strings and are returned unparsed, so callers must convert them.
     */
    @SerializedName("localActivationDate")
    private String localActivationDate = null;
    @SerializedName("localRegisterDate")
    private String localRegisterDate = null;
    @SerializedName("hqRegisterDate")
    private String hqRegisterDate = null;
    @SerializedName("note")
    private String note = null;
    @SerializedName("txid")
    private String txid = null;
    /**
     * isMobile is a String, not a boolean, so callers compare its text instead of testing it as
     * true or false.
     */
    @SerializedName("isMobile")
    private String isMobile = null;

    public String getModel() {
        return model;
    }

    public String getSpec() {
        return spec;
    }

    public String getImei() {
        return imei;
    }

    public String getSn() {
        return sn;
    }

    public String getCn() {
        return cn;
    }

    public String getLocalActivationDate() {
        return localActivationDate;
    }

    public String getLocalRegisterDate() {
        return localRegisterDate;
    }

    public String getHqRegisterDate() {
        return hqRegisterDate;
    }

    public String getNote() {
        return note;
    }

    public String getTxid() {
        return txid;
    }

    public String getIsMobile() {
        return isMobile;
    }
}
