/*
 * Requests me/newtoken with both stored tokens and the automatic refresh check turned off. On a
 * 200 reply it stores the returned token, moves the "refresh_api_key" query time forward and keeps
 * the LoginInfoItem for getData. The reply never goes through handleHttpStatus, so any non-200
 * status just makes run return false and start throw.
 */
package com.teltario.newaa.webservice.api.account;

import android.content.Context;

import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.api.JsonFormatApi;
import com.teltario.newaa.webservice.item.ApiResult;
import com.teltario.newaa.webservice.item.account.LoginInfoItem;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.HashMap;

public class CheckPrivacyFlagApi extends JsonFormatApi {
    private Preference mPreference;
    private LoginInfoItem mLoginInfo;
    private String apiUrl = Util.getPortalUrl() + "me/newtoken";

    public CheckPrivacyFlagApi(Context context) {
        mPreference = new Preference(context);
    }

    @Override
    public Object getData() {
        return mLoginInfo;
    }

    @Override
    public boolean run() throws Exception {
        boolean isSuccess = false;
        ApiResult apiResult = null;
        try {
            Type resultType = new TypeToken<LoginInfoItem>() {}.getType();
            apiResult = callGetApi(apiUrl, getRequestHeaderParams(Preference.getSessionToken(), Preference.getNewSessionToken(), false), new HashMap<String, String>(), resultType);

            if (apiResult != null && apiResult.getStatusCode() == HttpURLConnection.HTTP_OK) {
                Preference.setNewSessionToken(((LoginInfoItem)apiResult.getResult()).getToken());
                Util.updateNextQueryTime("refresh_api_key");
                isSuccess = true;
            }
        } catch (UnknownHostException e) {
            //尚未連網
            e.printStackTrace();
        } finally {
            // This repeats the 200 test from the try block. An UnknownHostException leaves
            // apiResult null, so mLoginInfo stays unset and run returns false. Other exceptions
            // pass through this block and propagate.
            if (apiResult != null && apiResult.getStatusCode() == HttpURLConnection.HTTP_OK) {
                mLoginInfo = (LoginInfoItem)apiResult.getResult();
            }
        }

        return isSuccess;
    }

    @Override
    public int start() throws Exception{
        if (!run()) {
            throw new Exception();
        }

        return 0;
    }
}
