/*
 * Fetches the user's unconfirmed point total with one authenticated GET and keeps the decoded
 * Point for getData. start runs the request and converts a false result into a thrown Exception,
 * so getData is meaningful only after start returns 0.
 */
package com.teltario.newaa.webservice.api.point;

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

public class PointUnconfirmedAPI extends JsonFormatApi {
    private String apiUrl = Util.PORTAL.PORTAL_URL + "me/point/unconfirmed";
    private Point mPoint;
    private ResponseBody<Point> mPointResponse;
    private Preference mPreference;
    private Context mContext;

    public PointUnconfirmedAPI(Context context) {
        mContext = context;
        mPreference = new Preference(mContext);
    }

    @Override
    public Object getData() {
        return mPoint;
    }

    @Override
    public boolean run() throws Exception {
        ApiResult result = null;
        try {
            Type apiResultType = new TypeToken<Point>() {
            }.getType();
            result = handleHttpStatus(
                    mContext,
                    callGetApi(
                            apiUrl,
                            getRequestHeaderParams(Preference.getSessionToken(), Preference.getNewSessionToken()),
                            getRequestUrlParams(),
                            apiResultType));
            data_type = 0;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            data_type = 1;
        }
        // Only a 200 status replaces mPoint, so after a failed run getData returns the previous
        // value, or null.
        if (result != null && result.getStatusCode() == 200) {
            mPoint = ((Point) result.getResult());
            return result.getStatusCode() == 200;
        } else
            return false;
    }

    @Override
    public int start() throws Exception {
        boolean success = run();
        // Callers cannot tell an offline failure from a non-200 response through this exception;
        // both reach here as false.
        if (!success) {
            throw new Exception();
        } else {
            return 0;
        }
    }

    private HashMap<String, String> getRequestUrlParams() {
        HashMap<String, String> mUrlParam = new HashMap<>();
        return mUrlParam;
    }
}
