/*
 * Gson target for a JSON object whose "list" array becomes RedeemPrize items; the list stays null
 * when the key is absent.
 */
package com.teltario.newaa.webservice.item.redeem;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RedeemList {
    @SerializedName("list")
    private List<RedeemPrize> list;

    public List<RedeemPrize> getList() {
        return list;
    }

    public void setList(List<RedeemPrize> list) {
        this.list = list;
    }
}
