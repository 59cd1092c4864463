/*
 * Posts the user's id and the two agreement flags to me/agreement and keeps the PrivacyResultItem
 * that Gson builds from a 200 reply. The headers come from the one-argument builder, so a token
 * refresh may run first. handleHttpStatus throws for non-2xx replies other than 401. A 401 or any
 * 2xx other than 200 makes run return false, and start then throws.
 */
package com.teltario.newaa.webservice.api.account;

import android.content.Context;

import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.api.JsonFormatApi;
import com.teltario.newaa.webservice.item.ApiResult;
import com.teltario.newaa.webservice.item.account.PrivacyResultItem;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class AgreementSubmitApi extends JsonFormatApi {
    private Preference mPreference;
    private Context mContext;
    private PrivacyResultItem mPrivacyResultItem;
    /**
     * The URL is built when the instance is created, from the portal URL at that moment.
     */
    private String apiUrl = Util.getPortalUrl() + "me/agreement";
    private boolean mPrivacyFlag, mClauseFlag;

    public AgreementSubmitApi(Context context, Preference preference, boolean privacyFlag, boolean clauseFlag) {
        mPreference = preference;
        mContext = context;
        mPrivacyFlag = privacyFlag;
        mClauseFlag = clauseFlag;
    }

    @Override
    public Object getData() {
        return mPrivacyResultItem;
    }

    @Override
    public boolean run() throws Exception {
        boolean isSuccess = false;
        ApiResult apiResult = handleHttpStatus(mContext, callPostApi(apiUrl, getRequestHeaderParams(Preference.getNewSessionToken()), getRequestBody(), PrivacyResultItem.class));
        // Only exactly 200 counts; a 201 passes handleHttpStatus but leaves mPrivacyResultItem
        // null.
        if (apiResult != null && apiResult.getStatusCode() == HttpURLConnection.HTTP_OK) {
            mPrivacyResultItem = (PrivacyResultItem)apiResult.getResult();
            isSuccess = true;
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

    private String getRequestBody() {
        JSONObject body = new JSONObject();
        try {
            // The user id is read from Preference when the body is built rather than passed in.
            body.put("userId", Preference.getUserId());
            body.put("privacyFlag", mPrivacyFlag);
            body.put("clauseFlag", mClauseFlag);
        } catch (JSONException e) {e.printStackTrace();}
        return body.toString();
    }
}
