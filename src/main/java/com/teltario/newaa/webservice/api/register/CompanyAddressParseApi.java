/*
 * Asks the portal to turn a free-text company address into a latitude and longitude pair with a
 * GET request. The constructor fixes the endpoint and the address. run makes the call, records in
 * data_type whether the host could be resolved, and keeps the parsed coordinates only on HTTP 200.
 * start turns a false result from run into an exception. getData returns null until a run
 * succeeds.
 */
package com.teltario.newaa.webservice.api.register;

import android.content.Context;

import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.api.JsonFormatApi;
import com.teltario.newaa.webservice.item.ApiResult;
import com.teltario.newaa.webservice.item.register.LatitudeAndLongitude;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.HashMap;

public class CompanyAddressParseApi extends JsonFormatApi {

    private final String apiUrl;

    // Result
    private LatitudeAndLongitude mLatitudeAndLongitude;

    private Context mContext;
    private String mAddress;

    /**
     * @param context  application context
     * @param address  the Address detail
     */
    public CompanyAddressParseApi(Context context, String address){
        mContext = context;
        mAddress = address;
        apiUrl = Util.PORTAL.PORTAL_URL + "company/addressparse";
    }

    @Override
    public Object getData() {
        return mLatitudeAndLongitude;
    }

    @Override
    public boolean run() throws Exception {
        // The TypeToken tells the GET helper to deserialize the response body into a single
        // LatitudeAndLongitude.
        Type returnType = new TypeToken<LatitudeAndLongitude>() {
        }.getType();

        ApiResult result = null;
        boolean isOk = false;

        try {
            result = handleHttpStatus(mContext, callGetApi(apiUrl, getRequestHeaderParams(),getRequestUrlParams(), returnType));
            // data_type 0 means the request reached the server, even if the status later turns out
            // not to be 200.
            data_type = 0;
        }catch (UnknownHostException e){
            e.printStackTrace();
            data_type = 1;
        } finally {
            // Because this check sits in finally, a failed call leaves mLatitudeAndLongitude at
            // its earlier value.
            if (result != null && result.getStatusCode() == HttpURLConnection.HTTP_OK) {
                isOk = true;
                mLatitudeAndLongitude = (LatitudeAndLongitude) result.getResult();
            }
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

    private HashMap<String, String> getRequestUrlParams() {

        HashMap<String, String> requestUrlParams = new HashMap<>();

        // The address is escaped with Util.urlEscape before it is placed in the query string.
        requestUrlParams.put("companyAddress", Util.urlEscape(mAddress));

        return requestUrlParams;
    }
}
