/*
 * Two-way member record, read from the member list and written back to add, edit or delete a
 * member. Each numeric or flag setter takes a primitive, so once it is called that field is never
 * null again.
 */
package com.teltario.newaa.webservice.item.companyinfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one member (user) of a company, as listed by "company/{no}/user" and sent to
 * "company/user" to add, edit or delete (status "N") a member. Boxed fields stay null and are
 * not sent until set.
 */
public class MemberItem {
    @Expose
    @SerializedName("userNo")
    private Integer userNo;

    @Expose
    @SerializedName("firstName")
    private String firstName;

    @Expose
    @SerializedName("lastName")
    private String lastName;

    @Expose
    @SerializedName("email")
    private String email;

    @Expose
    @SerializedName("mobilephone")
    private String mobilephone;

    /**
     * emailNotice has a setter but no getter here, so it is only ever written out, never read back
     * through this class.
     */
    @Expose
    @SerializedName("emailNotice")
    private String emailNotice;

    @Expose
    @SerializedName("isOwner")
    private Boolean isOwner;

    @Expose
    @SerializedName("status")
    private String status;

    /**
     * Returns null for a member built locally whose number was never set; unboxing that to int
     * throws NullPointerException.
     */
    public Integer getUserNo() {
        return userNo;
    }

    public void setUserNo(int userNo) {
        this.userNo = userNo;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobilephone() {
        return mobilephone;
    }

    public void setMobilephone(String mobilephone) {
        this.mobilephone = mobilephone;
    }

    public void setEmailNotice(String emailNotice) {
        this.emailNotice = emailNotice;
    }

    /**
     * Can be null when the key was missing or setIsOwner was never called, so compare it with
     * Boolean.TRUE instead of unboxing it.
     */
    public Boolean getIsOwner() {
        return isOwner;
    }

    public void setIsOwner(boolean isOwner) {
        this.isOwner = isOwner;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
