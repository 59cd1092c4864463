/*
 * Fetches the signed-in user's sales record products from pmtHitRateDetail and keeps them as
 * Product objects for getData and getProductList. run asks needUpdate whether to call the network,
 * posts the request, and falls back to the offline cache when the host cannot be reached. A usable
 * response is written back to the cache and parsed through addToList, which getProductList also
 * uses to fill an empty list from the cache.
 */
package com.teltario.newaa.webservice.api.salserecords;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.salesrecord.Product;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.JsonFormatApi;
import com.teltario.newaa.webservice.ctrl.SnUploadCtrl;
import com.teltario.newaa.webservice.database.OfflineDbHelper;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalesRecordApi extends JsonFormatApi {

    public static final String LOG_TAG = "SalesRecordApi";
    private static final String apiUrl = Util.AUTH.AUTH_URL + "iSi/json/pmtHitRateDetail";
    private List<Product> mList;
    private Context mContext;
    private Preference mPreference;
    private OfflineDbHelper mOfflineDbHelper;


    public SalesRecordApi(Context context) {
        mContext = context;
        mPreference = new Preference(mContext);
        mList = new ArrayList<Product>();
        mOfflineDbHelper = OfflineDbHelper.getDb(mContext);
    }

    @Override
    public Object getData() {
        return mList;
    }

    private String getRequestBody() {
        new Preference(mContext);

        JSONObject object = new JSONObject();
        try {

            // Account is the login id from Preference; Product is fixed at "6".
            object.put("Account", Preference.getLoginId());
            object.put("Product", "6");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e(LOG_TAG,"getRequestBody: "+object.toString());

        return object.toString();
    }

    @Override
    public boolean run() throws Exception {
        Log.e("API SalesRecordApi","URL = "+apiUrl);
        JSONArray result = null;
        // set when the server is unreachable; the call then counts as done even without cached data
        boolean skipPopulate = false;

        // When no update is needed, run returns true even if the cache is empty and the list stays
        // empty.
        if (!needUpdate()) {
            Util.log(LOG_TAG, "no need to update, load data from db");
            result = loadFromDb();
            addToList(result);
            return true;
        }

        Util.log(LOG_TAG, "trying to fetch data from server");
        try {
            result = getJSONArrayFromInputStream(
                    ApiUtils.getInputStreamFromUrl(apiUrl,
                            getRequestHeaderParams(Preference.getSessionToken()), getRequestBody()));
            data_type = 0;
            Log.e("result ","run: "+result.toString());
        } catch (UnknownHostException e) {
            // On a failed host lookup the cached array is loaded here. The finally block then
            // writes it back under the same key and adds it to the list, as it would a fresh
            // response.
            e.printStackTrace();
            result = loadFromDb();
            data_type = 1;
            skipPopulate = true;
        } finally {
            if (result != null) {
                // A state-error response is neither cached nor added here, so the list is not
                // cleared. run still returns true because result is non-null.
                if (!isStateError(result)) {
                    mOfflineDbHelper.update("iSi/json/pmtHitRateDetail", result.toString(), "iSi/json/pmtHitRateDetail");
                    addToList(result);
                }
            }
        }

        if (result != null || skipPopulate) {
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

    /**
     * Reads the newest cached row (highest _id) and parses its content column. Any exception,
     * including unparsable JSON, yields null.
     */
    private JSONArray loadFromDb() {
        JSONArray result = null;
        try {
            Cursor cursor = mOfflineDbHelper.getData("iSi/json/pmtHitRateDetail", "_id DESC");
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = new JSONArray(cursor.getString(cursor.getColumnIndex("content")));
            }
            cursor.close();
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Items are appended to whatever mList already holds, while a state-error array clears the
     * list instead. A null array is ignored.
     */
    private void addToList(JSONArray result) throws Exception {
        if (result == null) {
            return;
        }
        Util.log(LOG_TAG, result.toString());
        if (isStateError(result)) {
            mList.clear();
        } else {
            Product product;
            for (int i = 0; i < result.length(); i++) {
                product = new Product(result.getJSONObject(i));
                mList.add(product);
            }
        }
    }

    /**
     * Scans the cached array for any element whose StatusCode, trimmed, equals "70". An empty
     * cache, a state-error array or an exception during the scan all count as none found.
     */
    private boolean hasUnderVerificationItem() {
        JSONArray array = loadFromDb();
        if (array == null) {
            return false;
        }
        if (isStateError(array)) {
            return false;
        }

        String hasItem = null;
        try {
            for (int i = 0; i < array.length(); i++) {

                hasItem = Util.getStringFromJsonObj(array.getJSONObject(i), "StatusCode");
                if (hasItem.trim().equals("70")) {
                    return true;
                }
            }
        } catch (Exception e1) {
            Util.log(LOG_TAG, "exception occur, can't check if UnderVerification item exist");
            return false;
        }

        return false;
    }

    /**
     * Pending serial number uploads (SnUploadCtrl count above zero) are checked first, then
     * under-verification items; every path returns true.
     */
    private boolean needUpdate() {
        if (new SnUploadCtrl(mContext).getCount() > 0) {
            return true;
        }

        if (hasUnderVerificationItem()) {
            return true;
        } else {
            return true;
        }
    }

    /**
     * Falls back to the cache only when the list is null or empty. Parsing exceptions are
     * swallowed, so the list may still come back empty.
     */
    public List<Product> getProductList() {
        if (mList == null || mList.size() == 0) {
            try {
                addToList(loadFromDb());
            } catch (Exception e) {
            }
        }

        return mList;
    }

}
