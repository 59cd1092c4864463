/*
 * Fetches arrangement records for one account and month by posting JSON to a fixed endpoint. When
 * the host cannot be resolved, it falls back to the newest cached response in the offline
 * database. run() sends the body from getRequestBody() and does all its processing in its finally
 * block. That block refreshes the cache only for live data and fills mList only when the first
 * record's date falls in the month chosen by mState. start() wraps run() and throws when no array
 * was obtained, and getData() exposes the list.
 */
package com.teltario.newaa.webservice.api.assignment;

import android.content.Context;
import android.database.Cursor;

import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.JsonFormatApi;
import com.teltario.newaa.webservice.database.OfflineDbHelper;
import com.teltario.newaa.webservice.item.assignment.ArrangementItem;

import java.io.InputStream;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArrangementApi extends JsonFormatApi {
    public static final String LOG_TAG = "Arrangement";
    /**
     * The same path, with mState appended, is the offline cache key, so each state value has its
     * own cached copy.
     */
    private static final String apiUrl = Util.AUTH.AUTH_URL + "iAa/json/promoterArrangement";

    private Context mContext;
    private Preference mPreference;
    private OfflineDbHelper mOfflineDbHelper;

    private String mAccount;
    private String mMonth;
    /**
     * Never sent to the server; it only picks the cache key suffix and the month that isMonthValid
     * compares against.
     */
    private String mState;
    /**
     * run() only appends to this list and clears it only on a state error, so calling run() twice
     * on one instance adds the records twice.
     */
    private List<ArrangementItem> mList;

    public ArrangementApi(Context context, String account, String month, String state) {
        mContext = context;
        mAccount = account;
        mMonth = month;
        mState = state;
        mPreference = new Preference(context);
        mOfflineDbHelper = OfflineDbHelper.getDb(mContext);
        mList = new ArrayList<ArrangementItem>();
    }

    @Override
    public Object getData() {
        return mList;
    }

    private String getRequestBody() {
        JSONObject params = new JSONObject();
        try {
            params.put("Account", mAccount);
            params.put("Month", mMonth);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params.toString();
    }

    @Override
    public boolean run() throws Exception {
        JSONArray result = null;
        try {
            InputStream inputStream = ApiUtils.getInputStreamFromUrl(apiUrl, getRequestHeaderParams(Preference.getSessionToken()), getRequestBody());
            result = getJSONArrayFromInputStream(inputStream);
            // Set only after the array was read, so data_type 0 means this result came from the
            // network.
            data_type = 0;
        } catch (UnknownHostException ex) {
            ex.printStackTrace();
            //offline data
            Cursor cursor = mOfflineDbHelper.getData("iAa/json/promoterArrangement"+mState, "_id DESC");
            if(cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = new JSONArray(cursor.getString(cursor.getColumnIndex("content")));
            }
            // Marked offline even when the cache is empty; result then stays null and run()
            // returns false.
            data_type = 1;
            cursor.close();
        } finally {
            if (result != null) {
                Util.log(LOG_TAG,result.toString());
                // Only live responses are written back, so cached content read offline is never
                // stored again.
                if (!isStateError(result)) {
                    //update offline data
                    if (data_type == 0)
                        mOfflineDbHelper.update("iAa/json/promoterArrangement"+mState, result.toString(), "iAa/json/promoterArrangement"+mState);

                    // When the first record's month does not match, nothing is added, yet run()
                    // still returns true because an array was obtained.
                    if (isMonthValid(result))
                        for (int i = 0; i < result.length(); i++) {
                            mList.add(new ArrangementItem(result.getJSONObject(i)));
                        }
                } else {
                    mList.clear();
                }
            }
        }
        // True means an array was obtained, not that any items were added.
        return (result == null) ? false : true;
    }

    @Override
    public int start() throws Exception {
        if (!this.run())
            throw new Exception();
        return 0;
    }

    /**
     * Checks only the first element and returns true for a null or empty array. A Date such as one
     * in yyyy/MM/dd form is cut to its yyyy/MM part. A date that cannot be parsed throws
     * ParseException, which escapes from run().
     */
    private boolean isMonthValid(JSONArray assignments) throws Exception {
        if(assignments==null||assignments.length()==0)
            return true;

        JSONObject assignment = assignments.getJSONObject(0);
        String date = Util.getStringFromJsonObj(assignment, "Date");
        SimpleDateFormat fromUser = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy/MM", Locale.ENGLISH);
        String month = myFormat.format(fromUser.parse(date));
        Util.log(month);

        Calendar cal = Calendar.getInstance();
        // "L" compares against the previous month and "N" against the next one. "C" and any other
        // value compare against the current month.
        if (!mState.equals("C")) {
            if (mState.equals("L")) {
                cal.add(Calendar.MONTH, -1);
            } else if (mState.equals("N")) {
                cal.add(Calendar.MONTH, 1);
            }
        }
        String thisMonth = myFormat.format(cal.getTime());

        return thisMonth.equals(month);
    }
}
