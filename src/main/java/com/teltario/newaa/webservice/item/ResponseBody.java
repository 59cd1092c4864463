/*
 * Generic Gson wrapper whose payload of type T is read from the JSON key "list".
 */
package com.teltario.newaa.webservice.item;

import com.google.gson.annotations.SerializedName;

public class ResponseBody<T> {
    @SerializedName("list")
    private T dataSets;

    public T getDataSets() {
        return dataSets;
    }

    public void setDatas(T dataSets) {
        this.dataSets = dataSets;
    }
}
