package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer to a check: state 0 = accepted, with the accepted records in result; otherwise the
 * state code and messageDesc say why not.
 */
public class PSICheckSnOutput {
    @SerializedName("state")
    private Integer state = null;
    @SerializedName("result")
    private List<PSISnItem> result = null;
    @SerializedName("messageDesc")
    private String messageDesc = null;

    public Integer getState() {
        return state;
    }

    public List<PSISnItem> getResult() {
        return result;
    }

    public String getMessageDesc() {
        return messageDesc;
    }
}
