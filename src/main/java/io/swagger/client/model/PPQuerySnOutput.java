package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The account's PP stock records: state 0 = OK, with the records in result.
 */
public class PPQuerySnOutput {
    @SerializedName("state")
    private Integer state = null;
    @SerializedName("result")
    private List<PPSnItem> result = null;

    public Integer getState() {
        return state;
    }

    public List<PPSnItem> getResult() {
        return result;
    }
}
