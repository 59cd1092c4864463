/*
 * Loads hit-rate targets for a given account. It calls pmtHitRate only when Util.needToQuery says
 * the next query is due, and otherwise reads the last response cached in the offline database. The
 * finally block caches a good response and builds TargetHitRateItem entries in mList for getData.
 */
package com.teltario.newaa.webservice.api.salserecords;

import android.app.Activity;
import android.database.Cursor;

import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.JsonFormatApi;
import com.teltario.newaa.webservice.database.OfflineDbHelper;
import com.teltario.newaa.webservice.item.salserecords.TargetHitRateItem;

import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TargetHitRateApi extends JsonFormatApi {
    public static final String LOG_TAG = "TargetHitRate";

    private static final String apiUrl = Util.AUTH.AUTH_URL + "iSi/json/pmtHitRate";

    private Activity mActivity;
    private ArrayList<TargetHitRateItem> mList;
    private Preference mPreference;
    private OfflineDbHelper mOfflineDbHelper;
    private String mAccount;

    public TargetHitRateApi(Activity activity, String account) {
        mActivity = activity;
        mAccount = account;
        mPreference = new Preference(mActivity);
        mList = new ArrayList<TargetHitRateItem>();
        mOfflineDbHelper = OfflineDbHelper.getDb(mActivity);
    }

    @Override
    public Object getData() {
        return mList;
    }

    /**
     * Account comes from the constructor and Product is fixed at "6".
     */
    private String getRequestBody() {
        JSONObject object = new JSONObject();
        try {
            object.put("Account", mAccount);
            object.put("Product", "6");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return object.toString();
    }

    @Override
    public boolean run() throws Exception {
        JSONArray result = null;

        try {
            // The schedule key uses the signed-in user's account from Util, while the cache key
            // below uses the account passed in. Different accounts therefore share one schedule
            // but keep separate cached responses.
            if (Util.needToQuery("next_data_query_time_TargetHitRateApi_" + Util.getUserAccount(mActivity))) {
                result = getJSONArrayFromInputStream(
                        ApiUtils.getInputStreamFromUrl(apiUrl,
                                getRequestHeaderParams(Preference
                                        .getSessionToken()), getRequestBody()));
                // The next query time moves forward only after the fetch returns without an
                // exception.
                data_type = 0;
                Util.updateNextQueryTime("next_data_query_time_TargetHitRateApi_" + Util.getUserAccount(mActivity));
            } else {
                // Throwing here routes a not-yet-due query into the offline branch, the same one
                // used when the host cannot be reached.
                throw new UnknownHostException("reduce query count, query data at next 11:00 AM");
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
            // The newest row for this account (highest _id) is read. With none, result stays null
            // and run returns false.
            Cursor cursor = mOfflineDbHelper.getData("iSi/json/pmtHitRate_" + mAccount, "_id DESC");
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = new JSONArray(cursor.getString(cursor.getColumnIndex("content")));
                data_type = 1;
            }
            cursor.close();

        } finally {
            if (result != null) {
                // State-error responses clear the list and are not cached, yet run returns true
                // for them because result is non-null.
                if (!isStateError(result)) {
                    mOfflineDbHelper.update("iSi/json/pmtHitRate_" + mAccount, result.toString(), "iSi/json/pmtHitRate_" + mAccount);
                    Util.log(LOG_TAG, result.toString());
                    for (int i = 0; i < result.length(); i++) {
                        mList.add(new TargetHitRateItem(result.getJSONObject(i)));
                    }
                } else {
                    mList.clear();
                }
            }
        }
        if (result != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int start() throws Exception {
        if (!run()) {
            throw new Exception();
        }
        return 0;
    }
}
