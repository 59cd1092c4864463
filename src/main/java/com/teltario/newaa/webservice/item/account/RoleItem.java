/*
 * Plain holder that Gson fills from a JSON object, mapping the "company" key to a nested
 * CompanyItem and the "role" key to a string, with getters and setters.
 */
package com.teltario.newaa.webservice.item.account;

import com.google.gson.annotations.SerializedName;

public class RoleItem {

    @SerializedName("company")
    private CompanyItem mCompany;

    @SerializedName("role")
    private String mRole;

    public CompanyItem getCompany() {
        return mCompany;
    }

    public void setCompany(CompanyItem company) {
        this.mCompany = company;
    }

    public String getRole() {
        return mRole;
    }

    public void setRole(String role) {
        this.mRole = role;
    }
}
