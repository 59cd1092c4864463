/*
 * Groups the two result lists keyed DATA_1 and DATA_2. Each key maps to a list of single-count
 * rows, and either list stays null when its key is absent.
 */
package com.teltario.newaa.webservice.item.myshop;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DATA {
    @Expose
    @SerializedName("DATA_1")
    private List<DATA1> dATA1 = null;

    @Expose
    @SerializedName("DATA_2")
    private List<DATA2> dATA2 = null;

    public List<DATA1> getDATA1() {
        return dATA1;
    }

    public void setDATA1(List<DATA1> dATA1) {
        this.dATA1 = dATA1;
    }

    public List<DATA2> getDATA2() {
        return dATA2;
    }

    public void setDATA2(List<DATA2> dATA2) {
        this.dATA2 = dATA2;
    }
}
