/*
 * Fetches the itemised breakdown of the user's available points with one authenticated GET and
 * keeps the resulting list for getData. The response is decoded as a PointList and then unwrapped
 * to its list. start runs the request and throws when it fails; getData stays null until a run
 * succeeds.
 */
package com.teltario.newaa.webservice.api.point;

import android.content.Context;

import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.api.JsonFormatApi;
import com.teltario.newaa.webservice.item.ApiResult;
import com.teltario.newaa.webservice.item.ResponseBody;
import com.teltario.newaa.webservice.item.redeem.Point;
import com.teltario.newaa.webservice.item.redeem.PointList;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;

public class PointAvailableDetailAPI extends JsonFormatApi {
    private String apiUrl = Util.PORTAL.PORTAL_URL + "me/point/available/detail";
    private List<Point> mPointDetail;
    private ResponseBody<List<Point>> mPointResponse;
    private Preference mPreference;
    private Context mContext;

    public PointAvailableDetailAPI(Context context) {
        mContext = context;
        mPreference = new Preference(mContext);
    }

    @Override
    public Object getData() {
        return mPointDetail;
    }

    @Override
    public boolean run() throws Exception {
        ApiResult result = null;
        try {
            // The decode type is PointList rather than List<Point>, which is why the result is
            // cast to PointList and unwrapped through getList below.
            Type apiResultType = new TypeToken<PointList>() {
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

        if (result != null && result.getStatusCode() == 200) {
            // A 200 response whose PointList holds no list leaves mPointDetail as whatever getList
            // returns; earlier data is kept only when the status is not 200.
            mPointDetail = ((PointList) result.getResult()).getList();
            return result.getStatusCode() == 200;
        } else
            return false;
    }

    @Override
    public int start() throws Exception {
        boolean success = run();
        // Failure is reported only as an exception with no message, never as a return code.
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
