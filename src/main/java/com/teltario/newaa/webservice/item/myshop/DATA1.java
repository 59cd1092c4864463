/*
 * Wraps one row holding the SN_COUNT value. The value is boxed, so a missing key yields null
 * rather than 0.
 */
package com.teltario.newaa.webservice.item.myshop;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DATA1 {
    @Expose
    @SerializedName("SN_COUNT")
    private Integer sNCOUNT;

    public Integer getSNCOUNT() {
        return sNCOUNT;
    }

    public void setSNCOUNT(Integer sNCOUNT) {
        this.sNCOUNT = sNCOUNT;
    }
}
