/*
 * Gson target for a remote configuration reply: the is_test flag, which is false when the key is
 * absent, and a list of RemoteItem entries read from the key "date".
 */
package com.teltario.newaa.webservice.item;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RemoteConfigItem {
    @SerializedName("is_test")
    private boolean isTest;

    @SerializedName("date")
    private List<RemoteItem> remoteItems;

    public boolean getIsTest() {
        return isTest;
    }

    public void setIsTest(boolean isTest) {
        this.isTest = isTest;
    }

    public List<RemoteItem> getRemoteItems() {
        return remoteItems;
    }

    public void setRemoteItems(List<RemoteItem> remoteItems) {
        this.remoteItems = remoteItems;
    }
}
