/*
 * Registers an individual user by POSTing an IndividualRegisterItem as Gson JSON. It uses the same
 * registerform/user endpoint as the company registration. Success means HTTP 200: run then returns
 * true and sets the Boolean that getData exposes. start converts a false result into an exception.
 * Exceptions thrown by the POST itself are not caught here.
 */
package com.teltario.newaa.webservice.api.register;

import android.content.Context;

import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.api.JsonFormatApi;
import com.teltario.newaa.webservice.item.ApiResult;
import com.teltario.newaa.webservice.item.register.IndividualRegisterItem;
import com.google.gson.Gson;

import java.net.HttpURLConnection;

public class IndividualRegisterApi extends JsonFormatApi {

    private final IndividualRegisterItem mIndividualRegisterItem;
    private final String apiUrl;
    private Context mContext = null;
    private Preference mPreference;
    private boolean mIsSuccess;

    /**
     * @param context  application context
     * @param item  the IndividualRegisterItem detail
     */
    public IndividualRegisterApi(Context context, IndividualRegisterItem item){
        mIndividualRegisterItem = item;
        mContext = context;
        mPreference = new Preference(mContext);
        apiUrl = Util.PORTAL.PORTAL_URL + "registerform/user";
        // The flag begins false, so getData reports false if run never completes with HTTP 200.
        mIsSuccess = false;
    }

    @Override
    public Object getData() {
        return mIsSuccess;
    }

    @Override
    public boolean run() throws Exception {

        // Object.class is passed as the response type because only the status code decides the
        // outcome.
        ApiResult result = handleHttpStatus(mContext,
                callPostApi(apiUrl, getRequestHeaderParams(), getRequestBody(),
                        Object.class));
        boolean isOk = false;
        if (result != null && result.getStatusCode() ==
                HttpURLConnection.HTTP_OK) {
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
        // The whole item is serialized by Gson into the request body and logged through Util.log
        // before it is returned.
        String jsonStr = gson.toJson(mIndividualRegisterItem);
        Util.log("IndividualRegisterApi request:"+jsonStr);
        return jsonStr.toString();
    }
}
