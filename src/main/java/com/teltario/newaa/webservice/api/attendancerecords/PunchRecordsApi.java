/*
 * Fetches an account's punch records for the month from an endpoint chosen by the user's role,
 * caches the raw JSON array offline and parses it with a role-specific item class into a list of
 * record lists for getData. The role and URL are fixed in the constructor. run follows the same
 * catch-and-finally flow as the leave-record call, and start requires both a true result and
 * data_type 0.
 */
package com.teltario.newaa.webservice.api.attendancerecords;

import android.app.Activity;

import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.JsonFormatApi;
import com.teltario.newaa.webservice.database.OfflineDbHelper;
import com.teltario.newaa.webservice.item.attendancerecords.MerchandiserPunchRequestItem;
import com.teltario.newaa.webservice.item.attendancerecords.PromoterPunchRequestItem;
import com.teltario.newaa.webservice.item.attendancerecords.PunchRecordItem;

import java.net.UnknownHostException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PunchRecordsApi extends JsonFormatApi{

	public static final String LOG_TAG = "PunchRecords";
	private String mAccount;
	/**
	 * Read once from Preference at construction; a later change of user type does not affect this
	 * instance.
	 */
	private String mRole;
	private String apiUrl;
	
	private List<List<PunchRecordItem>> mList;
	
	private Activity mActivity;
	private Preference mPreference;
	private OfflineDbHelper mOfflineDbHelper;
	
	public PunchRecordsApi(Activity activity, String account) throws JSONException {
		mActivity = activity;
		mAccount = account;
		mPreference = new Preference(mActivity);
		mRole = Preference.getUserType();
		// The same Util.getAttendance path is reused as the offline cache key.
		apiUrl = Util.AUTH.AUTH_URL + Util.getAttendance(mRole);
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
                	mOfflineDbHelper.update(Util.getAttendance(mRole), json.toString(), Util.getAttendance(mRole));
				
					// Only roles "P" and "M" are parsed; for any other role the reply is still
					// cached and run returns true, but mList keeps its earlier value, which is
					// null on the first run.
					if (mRole.equals("P")) {
						PromoterPunchRequestItem item = new PromoterPunchRequestItem(mActivity, json);
						mList = item.getRecords();
					} else if (mRole.equals("M")) {
						MerchandiserPunchRequestItem item = new MerchandiserPunchRequestItem(mActivity, json);
						mList = item.getRecords();
					}
				}
            }
		}
		
        // True for any array received, whether or not it was parsed.
        return (json != null) ?  true : false;
	}

	@Override
	public int start() throws Exception  {
		// An unknown host leaves json null, so both checks fail and start throws.
		if (run() && data_type == 0) {
			return 0;
		} else {
			throw new Exception();
		}
	}
}
