/*
 * Submits a redemption by posting a RedeemList, serialized with Gson, to the portal redeem
 * endpoint, with isEcash=false carried in the URL itself. run marks success on status 200 after
 * handleHttpStatus, and getData returns that flag as a Boolean; start throws when run returns
 * false.
 */
package com.teltario.newaa.webservice.api.redeem;

import android.content.Context;
import android.util.Log;

import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.api.JsonFormatApi;
import com.teltario.newaa.webservice.item.ApiResult;
import com.teltario.newaa.webservice.item.redeem.RedeemList;
import com.google.gson.Gson;

public class RedeemApi extends JsonFormatApi {

    private String apiUrl = Util.PORTAL.PORTAL_URL + "program/redeem?isEcash=false";
    /**
     * The default instance is replaced in the constructor, so the request body always comes from
     * the list passed in.
     */
    private RedeemList mRedeemList = new RedeemList();
    private boolean mIsSuccess = false;
    private Context mContext;
    private Preference mPreference;

    public RedeemApi(Context context, RedeemList redeemList) {
        mRedeemList = redeemList;
        mContext = context;
        mPreference = new Preference(mContext);
    }

    @Override
    public Object getData() {
        return mIsSuccess;
    }

    @Override
    public boolean run() throws Exception {
        ApiResult result = null;
        boolean ret = false;

        // UnknownHostException is not caught here, so unlike the GET requests it propagates out of
        // run, and data_type is left unchanged.
        result = handleHttpStatus(mContext, callPostApi(apiUrl, getRequestHeaderParams(Preference.getSessionToken(), Preference.getNewSessionToken()), getRequestBody(), Object.class));

        if (result != null && result.getStatusCode() == 200) {
            mIsSuccess = true;
            ret = (result.getStatusCode() == 200 ? true : false);
        }
        return ret;
    }

    @Override
    public int start() throws Exception {
        if (!run()) {
            throw new Exception();
        }
        return 0;
    }

    private String getRequestBody() {
        String body = new Gson().toJson(mRedeemList);
        Log.e("TAG", "getRequestBody: "+body );
        return body;
    }


}
