/*
 * Gson target for a portal reply or error body of the form {"code":1,"message":"..."}.
 */
package com.teltario.newaa.webservice.item.account;

import com.google.gson.annotations.SerializedName;

public class RegisterResponseItem {
    @SerializedName("code")
    private int mCode;

    @SerializedName("message")
    private String mMessage;

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
