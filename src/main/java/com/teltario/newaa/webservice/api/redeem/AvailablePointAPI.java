/*
 * Reads the logged-in user's available points from the portal with a GET request and exposes the
 * parsed Point through getData. run sends both session tokens in the header, passes the response
 * through handleHttpStatus and stores the result only on status 200; start throws when run returns
 * false.
 */
package com.teltario.newaa.webservice.api.redeem;

import android.content.Context;

import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.api.JsonFormatApi;
import com.teltario.newaa.webservice.item.ApiResult;
import com.teltario.newaa.webservice.item.ResponseBody;
import com.teltario.newaa.webservice.item.redeem.Point;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.UnknownHostException;
import java.util.HashMap;

public class AvailablePointAPI extends JsonFormatApi {

    private String apiUrl = Util.PORTAL.PORTAL_URL + "me/point";
    private ResponseBody<Point> mPointResponse;
    private Point mPoint;
    private Context mContext;
    private Preference mPreference;

    public AvailablePointAPI(Context context) {
        mContext = context;
        mPreference = new Preference(mContext);
    }

    @Override
    public boolean run() throws Exception {
        ApiResult result = null;
        boolean ret = false;
        try{
            // The response is deserialized directly as a Point, without the ResponseBody wrapper
            // that the prize and history requests expect.
            Type resultType = new TypeToken<Point>(){}.getType();
            result = handleHttpStatus(mContext, callGetApi(apiUrl, getRequestHeaderParams(Preference.getSessionToken(), Preference.getNewSessionToken()), getRequestUrlParams(), resultType));
            // data_type is 0 when the call returned and 1 when the host could not be resolved; in
            // the latter case result stays null and run returns false, while any other exception
            // propagates to the caller.
            data_type = 0;
        }catch(UnknownHostException e){
            e.printStackTrace();
            data_type = 1;
        }

        if (result != null && result.getStatusCode() == 200) {
            mPoint = (Point) result.getResult();
            ret = (result.getStatusCode() == 200 ? true : false);
        }
        return ret;
    }

    @Override
    public Object getData() {
        return mPoint;
    }

    @Override
    public int start() throws Exception {
        if (!run()) {
            throw new Exception();
        }
        return 0;
    }

    /**
     * No query parameters are added; the empty map is still passed to callGetApi.
     */
    private HashMap<String, String> getRequestUrlParams(){
        HashMap<String, String> nvps = new HashMap<>();

        return nvps;
    }
}
