/*
 * Gson target holding the ResultCode and Note values of a reply as strings; both are null when
 * their keys are absent.
 */
package com.teltario.newaa.webservice.item.account;

import com.google.gson.annotations.SerializedName;

public class PhotoItem {

    @SerializedName("ResultCode")
    private String mResultCode;

    @SerializedName("Note")
    private String mNote;

    public String getNote() {
        return mNote;
    }

    public void setNote(String note) {
        mNote = note;
    }

    public String getResultCode() {
        return mResultCode;
    }

    public void setResultCode(String resultCode) {
        mResultCode = resultCode;
    }
}
