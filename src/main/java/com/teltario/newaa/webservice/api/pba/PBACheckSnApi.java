/*
 * Sends the serial numbers given at construction to the portal's pba/sn endpoint as a POST and
 * keeps the data sets from the parsed reply for getData. Callers use start, which calls run and
 * turns a false result into an exception. run builds the JSON body from the stored list, sends it
 * with the session token headers, and reads the reply into the two response fields.
 */
package com.teltario.newaa.webservice.api.pba;

import android.content.Context;

import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.NonNullValueJsonObject;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.api.JsonFormatApi;
import com.teltario.newaa.webservice.item.ApiResult;
import com.teltario.newaa.webservice.item.ResponseBody;
import com.teltario.newaa.webservice.item.pba.SnCheckNumber;
import com.teltario.newaa.webservice.item.pba.SnList;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.UnknownHostException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PBACheckSnApi extends JsonFormatApi {

    private String apiUrl = Util.PORTAL.PORTAL_URL + "pba/sn";
    private Context mContext;
    private Preference mPreference;
    private List<SnCheckNumber> mSerialNoList;

    private ResponseBody<List<SnList>> mCheckSNResponse;
    private List<SnList> mSnList;

    public PBACheckSnApi(Context context, List<SnCheckNumber> serialNoList) {
        this.mContext = context;
        this.mPreference = new Preference(context);
        this.mSerialNoList = serialNoList;
    }

    @Override
    public Object getData() {
        return mSnList;
    }

    @Override
    public boolean run() throws Exception {
        // Only a 200 status makes this true. An unresolvable host is caught below and leaves it
        // false, so start then throws.
        boolean result = false;
        ApiResult response = null;
        try {
            Type type = new TypeToken<ResponseBody<List<SnList>>>() { }.getType();
            response = handleHttpStatus(mContext, callPostApi(this.apiUrl,
                    this.getRequestHeaderParams(Preference.getSessionToken(), Preference.getNewSessionToken()),
                    this.getRequestBody(), type));

            if (response != null) {
                if (response.getStatusCode() == 200) {
                    result = true;
                }
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } finally {
            // This runs even when the status is not 200 or another exception is propagating. The
            // reply's data sets are therefore kept for getData whenever any reply came back.
            if (response != null) {
                mCheckSNResponse = (ResponseBody<List<SnList>>) response.getResult();
                if (mCheckSNResponse != null) {
                    mSnList = mCheckSNResponse.getDataSets();
                }
            }
        }
        return result;
    }

    @Override
    public int start() throws Exception {
        boolean result = run();
        if (result) {
            return 0;
        } else {
            throw new Exception();
        }
    }

    /**
     * Builds {"list":[{"sn":...},...]} with one object per serial number, in list order. A null
     * list gives "{}" with no list key, and an empty list gives an empty array.
     */
    private String getRequestBody() {
        JSONObject mainObj = new JSONObject();
        JSONArray mArray = new JSONArray();
        try {
            if (mSerialNoList != null) {
                for (SnCheckNumber snCheckNumber : mSerialNoList) {
                    NonNullValueJsonObject jsonObj = new NonNullValueJsonObject();
                    jsonObj.put("sn", snCheckNumber.getSn());
                    mArray.put(jsonObj);
                }
                mainObj.put("list", mArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mainObj.toString();
    }
}
