/*
 * Requests daily point summaries for a start/end range and saves each successful response to an
 * offline database, reading it back when the host cannot be resolved. run fills mPoint from either
 * source, getData returns it, and start turns a false result into an exception. Cache rows are
 * keyed by endpoint path, account id, owner type and both times, so each range is cached
 * separately.
 */
package com.teltario.newaa.webservice.api.point;

import android.content.Context;
import android.database.Cursor;

import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.api.JsonFormatApi;
import com.teltario.newaa.webservice.database.OfflineDbHelper;
import com.teltario.newaa.webservice.item.ApiResult;
import com.teltario.newaa.webservice.item.ResponseBody;
import com.teltario.newaa.webservice.item.point.PointDailySummary;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;

public class SummaryDailyApi extends JsonFormatApi {
    private String mAccountId;
    private String apiUrl = Util.PORTAL.PORTAL_URL + "point/summary/daily";
    private List<PointDailySummary> mPoint;
    private ResponseBody<List<PointDailySummary>> mPointResponse;
    private Preference mPreference;
    private Context mContext;
    private String mOwnerType;
    private Long Stime;
    private Long Etime;
    private OfflineDbHelper mOfflineDbHelper;

    /**
     * Stime and Etime become the startDate and endDate parameters and are also part of the cache
     * key; a null time turns into the text "null" in both.
     */
    public SummaryDailyApi(Context context, String OwnType, String accountId, Long Stime, Long Etime) {
        this.Stime = Stime;
        this.Etime = Etime;
        mContext = context;
        mOwnerType = OwnType;
        mAccountId = accountId;
        mPreference = new Preference(mContext);
        mOfflineDbHelper = OfflineDbHelper.getDb(mContext);
    }

    @Override
    public Object getData() {
        return mPoint;
    }

    @Override
    public boolean run() throws Exception {
        ApiResult result = null;
        try {
            Type apiResultType = new TypeToken<ResponseBody<List<PointDailySummary>>>() {
            }.getType();
            result = handleHttpStatus(mContext, callGetApi(apiUrl, getRequestHeaderParams(Preference.getSessionToken(),Preference.getNewSessionToken()), getRequestUrlParams(), apiResultType));
            data_type = 0;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            // Offline: fall back to the last cached response
            Cursor c;

            // The key is built by string concatenation, so the times are appended rather than
            // added: account "a1", owner "U", Stime 100 and Etime 200 give "point/summary/daily" +
            // "a1U100200".
            c = mOfflineDbHelper.getData("point/summary/daily" + mAccountId + mOwnerType + Stime+Etime, "_id DESC");
            // With the rows ordered by descending _id, moveToFirst lands on the most recently
            // stored entry for this key.
            if (c.getCount() > 0) {
                c.moveToFirst();
                String mResultJson = c.getString(c.getColumnIndex("content"));
                // The cached text was produced by serializing the same ResponseBody type in the
                // finally block, so it decodes back to the same shape.
                mPointResponse = (ResponseBody<List<PointDailySummary>>)new Gson().fromJson(mResultJson,
                        new TypeToken<ResponseBody<List<PointDailySummary>>>() {
                        }.getType());
                mPoint = mPointResponse.getDataSets();

                data_type = 1;
                c.close();

                // A cache hit still returns true, so callers must check data_type 1 to know the
                // data came from the cache rather than the server.
                return true;
            } else
                data_type = 1;
            c.close();
            return false;

        } finally {

            // finally also runs after the catch returns and when another exception escapes; result
            // is still null on both paths, so the block does nothing there.
            if (result != null && result.getStatusCode() == 200) {
                String json = (new Gson()).toJson(result.getResult());
                if (data_type == 0) {
                    // The cache is written only from a network result, and data_type is always 0
                    // once result is set. The key is passed twice together with the serialized
                    // body.
                    mOfflineDbHelper.update("point/summary/daily" + mAccountId + mOwnerType + Stime+Etime, json, "point/summary/daily" + mAccountId + mOwnerType + Stime+Etime);

                }
                mPointResponse = (ResponseBody<List<PointDailySummary>>) result.getResult();
                // The null check lets a 200 response with an empty body leave mPoint unchanged
                // instead of failing.
                if (mPointResponse != null) {
                    mPoint = mPointResponse.getDataSets();
                }
            }
        }
        if (result != null && result.getStatusCode() == 200) {
            return true;
        } else
            return false;
    }

    /**
     * The parameters come from the stored login id and a fixed owner type of U, plus the two times
     * formatted with String.valueOf.
     */
    private HashMap<String, String> getRequestUrlParams() {
        HashMap<String, String> mUrlParam = new HashMap<>();
        mUrlParam.put("accountId", Preference.getLoginId());
        mUrlParam.put("ownerType", "U");
        mUrlParam.put("startDate", String.valueOf(Stime));
        mUrlParam.put("endDate", String.valueOf(Etime));

        return mUrlParam;
    }

    @Override
    public int start() throws Exception {
        boolean success = run();
        // The exception has no message, so callers learn only that the request failed and found
        // nothing in the cache.
        if (!success) {
            throw new Exception();
        } else {
            return 0;
        }
    }
}
