/*
 * Loads one company's details with a GET to company/<number> and mirrors them into the offline
 * cache, so they can be shown when the host is unreachable. On HTTP 200, run saves the result as
 * Gson JSON under a key made from the stored user id and the company number, and keeps the result
 * for getData. On an unresolvable host it reads the first cached row for that key and succeeds
 * only if one existed. start turns a false run into a thrown Exception and otherwise returns 0.
 */
package com.teltario.newaa.webservice.api.companyinfo;

import android.content.Context;
import android.database.Cursor;

import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.api.JsonFormatApi;
import com.teltario.newaa.webservice.database.OfflineDbHelper;
import com.teltario.newaa.webservice.item.ApiResult;
import com.teltario.newaa.webservice.item.companyinfo.CompanyInfoItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.HashMap;

public class CompanyInfoApi extends JsonFormatApi {

	private String apiUrl;
	/**
	 * Null until run succeeds.
	 */
	private CompanyInfoItem mShopInfoItem;
	private Context mContext;
	private int mCompanyNo;
	private int mUserNo;
    private OfflineDbHelper mOfflineDbHelper;

	public CompanyInfoApi(Context context, int CompanyNo, int userNo) {
		mContext = context;
		mCompanyNo = CompanyNo;
		mUserNo = userNo;
		// The company number is part of the path; for example, 15 gives PORTAL_URL + "company/15".
		apiUrl = Util.PORTAL.PORTAL_URL + "company/" + mCompanyNo;
        mOfflineDbHelper = OfflineDbHelper.getDb(context);
	}

	@Override
	public Object getData() {

		return mShopInfoItem;
	}

	@Override
	public boolean run() throws Exception {
		ApiResult apiResult = null;

		try {
			Type resultType = new TypeToken<CompanyInfoItem>() {}
			.getType();
			apiResult = handleHttpStatus(
                    mContext,
                    callGetApi(
                            apiUrl,
                            getRequestHeaderParams(Preference.getSessionToken(), Preference.getNewSessionToken()),
                            getRequestUrlParams(),
                            resultType));
            // 0: data came from the network
            data_type= 0;

		}catch (UnknownHostException e) {
			e.printStackTrace();

            // network unreachable: fall back to the cached copy
            String offline_where_sub_Clause = "_id DESC";
            // For example, stored user id 7 and company 15 give the key "company/715". The update
            // below writes the same string, so the two must change together.
            Cursor c = mOfflineDbHelper.getData("company/"+Preference.getUserId()+""+mCompanyNo, offline_where_sub_Clause);
            boolean hasOfflineData = false;
            // With no cached row, hasOfflineData stays false and start then throws.
            if(c.getCount()>0) {
                c.moveToFirst();

                String getuser_data = c.getString(c.getColumnIndex("content"));

                Type resultType = new TypeToken<CompanyInfoItem>() {
                }.getType();

                mShopInfoItem = (CompanyInfoItem) (new Gson().fromJson(getuser_data, resultType));
                hasOfflineData = true;
            }
            // 1: data came from the offline cache
            data_type= 1;
            c.close();
            return hasOfflineData;

		}
		if ((null!=apiResult)&&(apiResult.getStatusCode() == HttpURLConnection.HTTP_OK)){
            String JsonUserData = new Gson().toJson(apiResult.getResult());

            if(data_type==0)
            {
                // The JSON is stored under the same key the offline branch reads, and only network
                // results reach this point.
                mOfflineDbHelper.update("company/"+Preference.getUserId()+""+mCompanyNo,JsonUserData,"company/"+Preference.getUserId()+""+mCompanyNo);
            }
			mShopInfoItem = (CompanyInfoItem) apiResult.getResult();
			return (apiResult.getStatusCode() == HttpURLConnection.HTTP_OK);
		}
		else{
			return false;
		}

	}

	@Override
	public int start() throws Exception {
		boolean result = run();
		if (result) {
			return 0;
		} else {
			throw new Exception();
		}
	}

	private HashMap<String, String> getRequestUrlParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type",  "REG");
		// The userNo from the constructor goes into the query, while the cache key uses the user
		// id from Preference.
		params.put("userNo", String.valueOf(mUserNo));
		return params;
	}
}
