/*
 * Gson target for the remote configuration value "TLS_enabel_control": the is_test flag and the
 * enable_TLS flag, both false when the key is absent.
 */
package com.teltario.newaa.webservice.item;

import com.google.gson.annotations.SerializedName;

public class EnableTLSItem {
    @SerializedName("is_test")
    private boolean isTest;

    @SerializedName("enable_TLS")
    private boolean isEnableTLS;

    public boolean isTest() {
        return isTest;
    }

    public boolean isEnableTLS() {
        return isEnableTLS;
    }
}
