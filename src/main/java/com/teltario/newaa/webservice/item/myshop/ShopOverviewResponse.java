/*
 * Root of the payload: Gson fills the INFO block as an Info object and the DATA block as a DATA
 * object whose two lists carry the counts. Either block stays null when its key is absent.
 */
package com.teltario.newaa.webservice.item.myshop;

import com.teltario.newaa.webservice.item.onesvc.Info;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ShopOverviewResponse {
    @Expose
    @SerializedName("INFO")
    private Info iNFO;

    @Expose
    @SerializedName("DATA")
    private DATA dATA;

    public Info getINFO() {
        return iNFO;
    }

    public void setINFO(Info iNFO) {
        this.iNFO = iNFO;
    }

    public DATA getDATA() {
        return dATA;
    }

    public void setDATA(DATA dATA) {
        this.dATA = dATA;
    }
}
