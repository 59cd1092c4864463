/*
 * Read-only row filled from the upper-case keys. Nothing here adds up the counts, so total is
 * exactly the value sent, not pending plus valid plus invalid.
 */
package com.teltario.newaa.webservice.item.myshop;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One row of a scan overview: a user's serial-number counts for one product line, by status.
 */
public class ScanOverviewData {
    /**
     * userNo is a primitive, so a missing USER_NO reads as 0.
     */
    @Expose
    @SerializedName("USER_NO")
    private int userNo;

    @Expose
    @SerializedName("FIRST_NAME")
    private String firstName;

    @Expose
    @SerializedName("LAST_NAME")
    private String lastName;

    @Expose
    @SerializedName("PRODUCT_NAME")
    private String productName;

    /**
     * The counts are boxed, so a missing count stays null and must be checked before unboxing,
     * which would otherwise throw.
     */
    @Expose
    @SerializedName("PENDING")
    private Integer pending;

    @Expose
    @SerializedName("VALID")
    private Integer valid;

    @Expose
    @SerializedName("INVALID")
    private Integer invalid;

    @Expose
    @SerializedName("TOTAL")
    private Integer total;

    public int getUserNo() {
        return userNo;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getProductName() {
        return productName;
    }

    public Integer getPending() {
        return pending;
    }

    public Integer getValid() {
        return valid;
    }

    public Integer getInvalid() {
        return invalid;
    }

    public Integer getTotal() {
        return total;
    }
}
