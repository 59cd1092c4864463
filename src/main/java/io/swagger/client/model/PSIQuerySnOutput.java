package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The account's inventory (PSI) records: state 0 = OK, with the records in result.
 */
public class PSIQuerySnOutput {
    @SerializedName("state")
    private Integer state = null;
    @SerializedName("result")
    private List<PSISnItem> result = null;

    public Integer getState() {
        return state;
    }

    public List<PSISnItem> getResult() {
        return result;
    }
}
