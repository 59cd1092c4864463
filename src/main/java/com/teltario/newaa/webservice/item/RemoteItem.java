/*
 * Gson target for one maintenance window under "date" of the remote configuration: start and end
 * as "yyyy-MM-dd HH:mm" in GMT+8, and the message to show.
 */
package com.teltario.newaa.webservice.item;

import com.google.gson.annotations.SerializedName;

public class RemoteItem {
    @SerializedName("start_date")
    private String startDate;

    @SerializedName("end_date")
    private String endDate;

    @SerializedName("message")
    private String message;

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getMessage() {
        return message;
    }
}
