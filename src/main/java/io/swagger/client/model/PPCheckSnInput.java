/*
 * Request body for one check. The items go out as the applyItems array, and a null list leaves the
 * key out.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PPCheckSnInput {
    @SerializedName("applyItems")
    private List<PPCheckSnApplyItem> applyItems = null;

    public void setApplyItems(List<PPCheckSnApplyItem> applyItems) {
        this.applyItems = applyItems;
    }
}
