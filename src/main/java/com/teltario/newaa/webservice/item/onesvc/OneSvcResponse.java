package com.teltario.newaa.webservice.item.onesvc;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Generic one-svc reply: an INFO block and a DATA list of T, mapped by their upper-case keys.
 * Gson fills DATA with an ArrayList.
 */
public class OneSvcResponse<T> {

    @SerializedName("INFO")
    @Expose
    private Info info;
    @SerializedName("DATA")
    @Expose
    private List<T> data;

    public List<T> getData() {
        return data;
    }
}
