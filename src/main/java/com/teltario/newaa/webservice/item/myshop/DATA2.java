/*
 * Wraps one row holding the MEMBER_COUNT value from the DATA_2 list. The value is boxed, so it
 * reads null when the key is absent.
 */
package com.teltario.newaa.webservice.item.myshop;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DATA2 {
    @Expose
    @SerializedName("MEMBER_COUNT")
    private Integer mEMBERCOUNT;

    public Integer getMEMBERCOUNT() {
        return mEMBERCOUNT;
    }

    public void setMEMBERCOUNT(Integer mEMBERCOUNT) {
        this.mEMBERCOUNT = mEMBERCOUNT;
    }
}
