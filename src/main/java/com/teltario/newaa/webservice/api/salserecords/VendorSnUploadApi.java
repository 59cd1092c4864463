/*
 * Posts a whole VendorSnList, serialized by Gson, to the portal's vendor serial number endpoint
 * and records whether the server answered 200. getData returns that flag as a Boolean, which stays
 * false until a run succeeds.
 */
package com.teltario.newaa.webservice.api.salserecords;

import android.content.Context;
import android.util.Log;

import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.api.JsonFormatApi;
import com.teltario.newaa.webservice.item.ApiResult;
import com.teltario.newaa.webservice.item.salserecords.VendorSnList;
import com.google.gson.Gson;

public class VendorSnUploadApi extends JsonFormatApi {

	private Context mContext;
	private boolean mIsSuccess = false;
	VendorSnList mList;
	private String apiUrl;

	public VendorSnUploadApi(Context context, VendorSnList vendorSnList) {
		mContext = context;
		mList = vendorSnList;
		apiUrl = Util.PORTAL.PORTAL_URL + "program/vendor/sn";
	}

	@Override
	public Object getData() {
		return mIsSuccess;
	}

	@Override
	public boolean run() throws Exception {

		ApiResult apiResult = handleHttpStatus(
								mContext,
								callPostApi(apiUrl,
										getRequestHeaderParams(Preference.getSessionToken(), Preference.getNewSessionToken()), getRequestBody(), Object.class));
		// Only status 200 counts as success. A null result or any other code logs the failure and
		// returns false, and start then throws.
		if (apiResult != null && apiResult.getStatusCode() == 200) {
			Log.e("VendorSnUploadApi", "Upload Vendor Sn Success");
			mIsSuccess = true;
			return true;
		} else {
            Log.e("VendorSnUploadApi", "Failed to Upload Vendor Sn");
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

	private String getRequestBody() {
		Gson gson = new Gson();	
		return gson.toJson(mList);
	}
}
