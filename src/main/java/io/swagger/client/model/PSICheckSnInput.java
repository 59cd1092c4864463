/*
 * Request body for one check, serialized with its items as the applyItems array; a null list omits
 * the key.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PSICheckSnInput {
    @SerializedName("applyItems")
    private List<PSICheckSnApplyItem> applyItems = null;

    public void setApplyItems(List<PSICheckSnApplyItem> applyItems) {
        this.applyItems = applyItems;
    }
}
