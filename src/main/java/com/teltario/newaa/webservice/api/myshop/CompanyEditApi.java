/*
 * Sends an edited company record to the portal as a PUT request and reports whether the server
 * answered 200. The constructor fixes the target URL and the item to send. start calls run, which
 * serializes the item through getRequestBody, attaches the session tokens as headers and sets
 * mIsSuccess only on a 200 result. getData therefore reads true only after a successful start.
 */
package com.teltario.newaa.webservice.api.myshop;

import android.content.Context;

import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.api.JsonFormatApi;
import com.teltario.newaa.webservice.item.ApiResult;
import com.teltario.newaa.webservice.item.companyinfo.CompanyInfoItem;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.HashMap;

public class CompanyEditApi extends JsonFormatApi {

    private Context mContext;
    private Preference mPreference;
    private final CompanyInfoItem mCompanyInfoItem;
    private String apiUrl;
    private boolean mIsSuccess;

    public CompanyEditApi(Context context, CompanyInfoItem companyInfoItem, int companyNo) {
        mCompanyInfoItem = companyInfoItem;
        mContext = context;
        mPreference = new Preference(mContext);
        // The company number becomes the last path segment; for example, companyNo 42 yields
        // PORTAL_URL followed by "company/42".
        apiUrl = Util.PORTAL.PORTAL_URL + "company"+ "/" + companyNo ;
        mIsSuccess = false;
    }

    @Override
    public Object getData() {
        return mIsSuccess;
    }

    @Override
    public boolean run() throws Exception {
        boolean ret = false;

        ApiResult apiResult = handleHttpStatus(mContext,
                callPutApi(apiUrl, getRequestHeaderParams(Preference.getSessionToken(), Preference.getNewSessionToken()), getRequestBody(), new HashMap<String, String>(), Object.class));

        // A null result or any status other than 200 leaves both ret and mIsSuccess false.
        if (apiResult != null && apiResult.getStatusCode() == HttpURLConnection.HTTP_OK) {
            ret = true;
            mIsSuccess = true;
        }
        return ret;
    }

    @Override
    public int start() throws Exception {
        int ret = 0;
        boolean bReturn = this.run();

        if (!bReturn) {
            // A failed run surfaces as a plain Exception with no message, so callers learn only
            // that the update did not succeed.
            throw new Exception();
        }
        return ret;

    }

    public String getRequestBody() {
        String jsonBody = new Gson().toJson(mCompanyInfoItem);
        Util.log("CompanyEditApi request:" + jsonBody);
        return jsonBody.toString();
    }

}
