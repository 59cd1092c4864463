/*
 * Gson target for a login reply holding the token, the legacy token and the user and role details,
 * plus an HTTP status that the caller sets afterwards. getLoginStatus turns the status and state
 * into a one-letter result.
 */
package com.teltario.newaa.webservice.item.account;

import com.google.gson.annotations.SerializedName;

public class LoginInfoItem {

    // HTTP status code of the login response
    private int mStatusCode;

    @SerializedName("token")
    private String mToken;

    @SerializedName("state")
    private int mState;

    @SerializedName("legacy_token")
    private String mLegacyToken;

    @SerializedName("me")
    private MeItem mMe;

    @SerializedName("role")
    private RoleItem mRole;

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public String getLegacyToken() {
        return mLegacyToken;
    }

    public void setLegacyToken(String legacyToken) {
        mLegacyToken = legacyToken;
    }

    public MeItem getMe() {
        return mMe;
    }

    public void setMe(MeItem me) {
        mMe = me;
    }

    public RoleItem getRole() {
        return mRole;
    }

    public void setRole(RoleItem role) {
        mRole = role;
    }


    /**
     * Must be called before getLoginStatus; otherwise mStatusCode stays 0 and the result is "O".
     */
    public void setResponseCode(int code){
        mStatusCode = code;
    }

    public String getLoginStatus(){
        // Status 400 gives "V" with state -5, "I" with state -6 and "O" with any other state;
        // status 200 gives "S" and 403 gives "F" whatever the state.
        switch (mStatusCode){
            case 200:
                return"S";

            case 400:
                if(mState == -5) {
                    return "V";
                } else if(mState == -6) {
                    return "I";
                } else {
                    return "O";
                }
            case 403:
                return "F";

            default:
                return "O";
        }
    }
}
