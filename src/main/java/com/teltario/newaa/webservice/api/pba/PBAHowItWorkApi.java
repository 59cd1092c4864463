/*
 * Fetches the PBA introduction content from the portal's program/howitwork endpoint with a GET and
 * keeps the parsed HowItWorkItem for getData. start wraps run, returning 0 on success and throwing
 * otherwise. run sends the session token headers and the fixed query from getRequestUrlParams.
 */
package com.teltario.newaa.webservice.api.pba;

import android.content.Context;

import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.api.JsonFormatApi;
import com.teltario.newaa.webservice.item.ApiResult;
import com.teltario.newaa.webservice.item.pba.HowItWorkItem;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.UnknownHostException;
import java.util.HashMap;

public class PBAHowItWorkApi extends JsonFormatApi {

    private static final String apiUrl = Util.PORTAL.PORTAL_URL + "program/howitwork";
    private Context mContext;
    private Preference mPreference;
    private HowItWorkItem mHowItWorkItem;

    public PBAHowItWorkApi(Context context) {
        this.mContext = context;
        this.mPreference = new Preference(mContext);
    }

    @Override
    public Object getData() {
        return mHowItWorkItem;
    }

    @Override
    public boolean run() throws Exception {
        boolean result = false;
        ApiResult response = null;
        try {
            Type type = new TypeToken<HowItWorkItem>() { }.getType();
            response = handleHttpStatus(mContext, callGetApi(apiUrl,
                    this.getRequestHeaderParams(Preference.getSessionToken(), Preference.getNewSessionToken()),
                    this.getRequestUrlParams(), type));
            // data_type records where the data came from: 0 once the call returns, and 1 when the
            // host cannot be resolved. In that second case response stays null and run returns
            // false.
            data_type = 0;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            data_type = 1;
        } finally {
            // The item is stored for any reply, but only a 200 status counts as success.
            if (response != null) {
                mHowItWorkItem = (HowItWorkItem) response.getResult();
                if (response.getStatusCode() == 200) {
                    result = true;
                } else {
                    result = false;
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
     * The query is always program=PBA and content=INTRO; nothing in it depends on the caller.
     */
    public HashMap<String, String> getRequestUrlParams() {
        HashMap<String, String> urlParams = new HashMap<>();
        urlParams.put("program", "PBA");
        urlParams.put("content", "INTRO");
        return urlParams;
    }
}
