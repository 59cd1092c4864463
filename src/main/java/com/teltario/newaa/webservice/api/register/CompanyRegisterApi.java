/*
 * Submits a company registration by POSTing the RegisterItem, serialized to JSON by Gson, to the
 * portal's registerform/user endpoint. run reports success only on HTTP 200 and sets a flag that
 * getData returns as a Boolean. start throws when run returns false. Nothing here catches errors
 * from the HTTP call, so they reach the caller of run or start.
 */
package com.teltario.newaa.webservice.api.register;

import android.content.Context;

import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.api.JsonFormatApi;
import com.teltario.newaa.webservice.item.ApiResult;
import com.teltario.newaa.webservice.item.register.RegisterItem;
import com.google.gson.Gson;

import java.net.HttpURLConnection;

public class CompanyRegisterApi extends JsonFormatApi {

    private final RegisterItem mRegisterItem;
    private final String apiUrl;
    private Context mContext = null;
    private Preference mPreference;
    private boolean mIsSuccess;

    /**
     * @param context  application context
     * @param item  the RegisterItem detail
     */
    public CompanyRegisterApi(Context context, RegisterItem item) {
        this.mRegisterItem = item;
        mContext = context;
        mPreference = new Preference(mContext);
        apiUrl = Util.PORTAL.PORTAL_URL + "registerform/user";
        // The flag stays false until a run sees HTTP 200, and nothing resets it afterwards.
        mIsSuccess = false;
    }

    @Override
    public Object getData() {
        return mIsSuccess;
    }

    @Override
    public boolean run() throws Exception {

        // The response is typed as Object because only the status code is examined. The body
        // content is never read.
        ApiResult result = handleHttpStatus(mContext,
                callPostApi(apiUrl, getRequestHeaderParams(), getRequestBody(),
                        Object.class));
        boolean isOk = false;

        if (result != null && result.getStatusCode() == HttpURLConnection.HTTP_OK) {
            isOk = true;
            mIsSuccess = true;
        }
        return isOk;
    }

    @Override
    public int start() throws Exception {
        if (!run()) {
            throw new Exception();
        }

        return 0;
    }

    public String getRequestBody() {
        Gson gson = new Gson();
        // Gson serializes the RegisterItem's fields into the JSON request body. The same string is
        // written to the log and then sent.
        String jsonStr = gson.toJson(mRegisterItem);
        Util.log("RegisterApi request:" + jsonStr);
        return jsonStr.toString();
    }
}
