/*
 * Request body for a query, carrying only productLine; if it stays null, the key is left out.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

public class PSIQuerySnInput {
    @SerializedName("productLine")
    private String productLine = null;

    public void setProductLine(String productLine) {
        this.productLine = productLine;
    }
}
