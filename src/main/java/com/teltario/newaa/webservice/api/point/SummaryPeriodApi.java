/*
 * Requests point summaries for a period and caches each successful response in an offline
 * database, falling back to the newest cached copy when the host cannot be resolved. run fills
 * mPoint from either source, getData returns it, and start throws when run reports false. The
 * cache key is the endpoint path plus account id and owner type, with no dates.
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
import com.teltario.newaa.webservice.item.point.PointSummary;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;

public class SummaryPeriodApi extends JsonFormatApi {
    private String mAccountId;
    private String apiUrl = Util.PORTAL.PORTAL_URL + "point/summary/period";
    private List<PointSummary> mPoint;
    private ResponseBody<List<PointSummary>> mPointResponse;
    private Preference mPreference;
    private Context mContext;
    private String mOwnerType;
    private OfflineDbHelper mOfflineDbHelper;

    /**
     * The account id and owner type passed in are used only to build the cache key.
     */
    public SummaryPeriodApi(Context context, String OwnType, String accountId) {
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
            Type apiResultType = new TypeToken<ResponseBody<List<PointSummary>>>() {
            }.getType();
            result = handleHttpStatus(mContext, callGetApi(apiUrl, getRequestHeaderParams(Preference.getSessionToken(),Preference.getNewSessionToken()), getRequestUrlParams(), apiResultType));
            data_type = 0;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            // Offline: fall back to the last cached response
            Cursor c;

            // For account "a1" and owner "U" the key is "point/summary/period" + "a1U". Rows are
            // read newest first by descending _id.
            c = mOfflineDbHelper.getData("point/summary/period" + mAccountId + mOwnerType, "_id DESC");
            if (c.getCount() > 0) {
                c.moveToFirst();
                String mResultJson = c.getString(c.getColumnIndex("content"));
                mPointResponse = (ResponseBody<List<PointSummary>>)new Gson().fromJson(mResultJson,
                        new TypeToken<ResponseBody<List<PointSummary>>>() {
                        }.getType());
                // A cache hit sets mPoint and returns true, and data_type 1 is the only sign that
                // the data is cached.
                mPoint = mPointResponse.getDataSets();

                data_type = 1;
                c.close();

                return true;
            } else
                data_type = 1;
            // The cursor is closed on both the hit and miss paths before returning.
            c.close();
            return false;

        } finally {

            // This block also runs when the catch returns or another exception escapes, but result
            // is null on those paths, so only a completed 200 call reaches the cache write.
            if (result != null && result.getStatusCode() == 200) {
                String json = (new Gson()).toJson(result.getResult());
                if (data_type == 0) {
                    // The serialized ResponseBody is passed with the key given twice, and the
                    // offline branch looks it up by the same key.
                    mOfflineDbHelper.update("point/summary/period" + mAccountId + mOwnerType, json, "point/summary/period" + mAccountId + mOwnerType);

                }
                mPointResponse = (ResponseBody<List<PointSummary>>) result.getResult();
                // A 200 response without a body skips the unwrap, so mPoint keeps its earlier
                // value.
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
     * The sent accountId is the stored login id and ownerType is always U; no date range is
     * included.
     */
    private HashMap<String, String> getRequestUrlParams() {
        HashMap<String, String> mUrlParam = new HashMap<>();
        mUrlParam.put("accountId", Preference.getLoginId());
        mUrlParam.put("ownerType", "U");

        return mUrlParam;
    }

    @Override
    public int start() throws Exception {
        boolean success = run();
        // Turns a false result, whether offline without a cache hit or a non-200 status, into a
        // plain Exception.
        if (!success) {
            throw new Exception();
        } else {
            return 0;
        }
    }
}
