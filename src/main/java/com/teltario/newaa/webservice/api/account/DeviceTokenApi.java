/*
 * Posts the device token and type to news/devicetoken on the auth URL and reads the reply with
 * getJSONObjFromInputStream. Every failure is only logged, and run reports just whether a reply
 * object came back. getData returns the reply's "statusCode" text, and start throws when run
 * returns false.
 */
package com.teltario.newaa.webservice.api.account;

import android.content.Context;

import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.JsonFormatApi;

import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceTokenApi extends JsonFormatApi {
    private Context mContext;
    private Preference mPreference;
    private String mApiUrl;
    private String mStatusCode;
    private String mDeviceToken, mDeviceType;

    public DeviceTokenApi(Context context, String deviceToken, String deviceType){
        mContext = context;
        mPreference = new Preference(mContext);
        mApiUrl = Util.AUTH.AUTH_URL + "news/devicetoken";
        mDeviceToken = deviceToken;
        mDeviceType = deviceType;
    }

    private String getRequestBody() {
        JSONObject body = new JSONObject();
        try {
            body.put("DeviceToken", mDeviceToken);
            body.put("DeviceType", mDeviceType);
        } catch (JSONException e) {e.printStackTrace();}
        return body.toString();
    }


    @Override
    public Object getData() {
        return mStatusCode;
    }

    @Override
    public boolean run() throws Exception {
        JSONObject resultObj = null;
        try {
            // The one-argument header builder sends the session token as "api_key" and the new
            // session token as "apikey", possibly refreshing the latter first.
            resultObj = getJSONObjFromInputStream(ApiUtils.getInputStreamFromUrl(mApiUrl, getRequestHeaderParams(Preference.getSessionToken()), getRequestBody()));
            Util.log("DeviceTokenApi result:" + resultObj);
        } catch (UnknownHostException e) {
            Util.log("DeviceTokenApi:" + e.toString());
        } catch (Exception e) {
            Util.log("DeviceTokenApi:" + e.toString());
        } finally {
            // The return sits in finally, so run never throws, and even a throwable the catches
            // miss is discarded.
            if (resultObj != null) {
                // A reply without statusCode, such as a state_error message object, leaves
                // mStatusCode null.
                mStatusCode = resultObj.optString("statusCode", null);
            }
            // Success is judged by whether a response object was obtained
            return resultObj != null;
        }
    }

    @Override
    public int start() throws Exception{
        if (!run()) {
            throw new Exception();
        }

        return 0;
    }
}
