/*
 * Posts an account and month to the leave-record endpoint, caches the returned JSON array in the
 * offline database and turns each element into a LeaveRequestItem for getData. run catches only
 * UnknownHostException and records it as data_type 1. The parsing sits in a finally block and is
 * skipped whenever no array was received. start succeeds only when run returns true and data_type
 * is 0.
 */
package com.teltario.newaa.webservice.api.attendancerecords;

import android.app.Activity;

import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.JsonFormatApi;
import com.teltario.newaa.webservice.database.OfflineDbHelper;
import com.teltario.newaa.webservice.item.attendancerecords.LeaveRequestItem;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaveRecordsApi extends JsonFormatApi {
	private String mAccount;
	/**
	 * Starts empty and run appends to it, so running the same instance twice adds the records a
	 * second time unless a state error reset it to null first.
	 */
	List<LeaveRequestItem> mList = new ArrayList<LeaveRequestItem>();
	
	public static final String LOG_TAG = "LeaveRecords";
	private static final String apiUrl = Util.AUTH.AUTH_URL + "iAa/json/promoterLeaveRecord";
	
	private Activity mActivity;
	private Preference mPreference;
	private OfflineDbHelper mOfflineDbHelper;
	
	public LeaveRecordsApi(Activity activity, String account) throws JSONException {
		mActivity = activity;
		mAccount = account;
		mPreference = new Preference(mActivity);
		mOfflineDbHelper = OfflineDbHelper.getDb(mActivity);
	}

	@Override
	public Object getData() {
		return mList;
	}
	
	private String getRequestBody() {
		JSONObject body = new JSONObject();
		try {
			body.put("Account", mAccount);
			// The month is taken from Util.getMonth each time the body is built.
			body.put("Month", Util.getMonth());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return body.toString();
	}
	
	@Override
	public boolean run() throws Exception {
		
		JSONArray json = null;
		try {
			json = getJSONArrayFromInputStream(ApiUtils.getInputStreamFromUrl(apiUrl, getRequestHeaderParams(Preference.getSessionToken()), getRequestBody()));
			data_type = 0;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			data_type = 1;
		}
		finally{
			if (json != null ) {
			Util.log(LOG_TAG, json.toString());

                if (isStateError(json)){
                	// After a state error getData returns null, but run still returns true.
                	mList = null;
                } else {
                	// Only replies without a state error are written to the offline database,
                	// keyed by the endpoint path.
                	mOfflineDbHelper.update("iAa/json/promoterLeaveRecord", json.toString(), "iAa/json/promoterLeaveRecord");
				
					Util.log(LOG_TAG, json.toString());
					// Rebuilds the list if an earlier state error left it null.
					if (mList == null) {
						mList = new ArrayList<LeaveRequestItem>();
					}
					for (int index = 0; index < json.length(); index++) {
						JSONObject object = json.getJSONObject(index);
						mList.add(new LeaveRequestItem(object));
					}
				}
            }
		}
		
        // True for any array received, including one that carried a state error.
        return (json != null) ?  true : false;
	}

	@Override
	public int start() throws Exception  {
		if (run() && data_type == 0) {
			return 0;
		} else {
			throw new Exception();
		}

	}
}
