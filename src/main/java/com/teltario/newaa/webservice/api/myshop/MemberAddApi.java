/*
 * Adds a member to a company by POSTing the member item as JSON and reports success as a boolean.
 * start runs the request once. run serializes mMemberItem through getRequestBody, attaches the
 * session tokens as headers and marks success only when the handled result is non-null with status
 * 200. After that, getData returns true.
 */
package com.teltario.newaa.webservice.api.myshop;

import android.content.Context;

import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.api.JsonFormatApi;
import com.teltario.newaa.webservice.item.ApiResult;
import com.teltario.newaa.webservice.item.companyinfo.MemberItem;
import com.google.gson.Gson;

import java.net.HttpURLConnection;

public class MemberAddApi extends JsonFormatApi {

    private Context mContext;
    private Preference mPreference;
    private final MemberItem mMemberItem;
    private String apiUrl;
    private boolean mIsSuccess;

    public MemberAddApi(Context context, MemberItem memberItem, String companyNo) {
        mMemberItem = memberItem;
        mContext = context;
        mPreference = new Preference(mContext);
        // The company number travels as a query string built into the URL, because the POST call
        // below is given no parameter map; for example, "7" gives PORTAL_URL followed by
        // "company/user?companyNo=7".
        apiUrl = Util.PORTAL.PORTAL_URL + "company" + "/" + "user?companyNo=" + companyNo ;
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
                callPostApi(apiUrl, getRequestHeaderParams(Preference.getSessionToken(), Preference.getNewSessionToken()), getRequestBody(), Object.class));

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
            throw new Exception();
        }
        return ret;

    }

    public String getRequestBody() {
        String jsonBody = new Gson().toJson(mMemberItem);
        Util.log("MemberAddApi request:" + jsonBody);
        return jsonBody.toString();
    }

}
