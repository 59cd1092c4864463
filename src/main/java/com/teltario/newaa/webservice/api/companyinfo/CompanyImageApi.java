/*
 * Loads one registration image record for the current user with a GET to company/image and mirrors
 * it into a local offline cache. run tries the network first. On HTTP 200 it stores the result as
 * Gson JSON under a key built from the user id and the image number, then exposes the item through
 * getData. If the host can't be resolved, it reads the first cached row under that same key and
 * reports success only when such a row existed. start wraps run, returning 0 or throwing a plain
 * Exception.
 */
package com.teltario.newaa.webservice.api.companyinfo;

import android.content.Context;
import android.database.Cursor;

import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.api.JsonFormatApi;
import com.teltario.newaa.webservice.database.OfflineDbHelper;
import com.teltario.newaa.webservice.item.ApiResult;
import com.teltario.newaa.webservice.item.register.ImageItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.HashMap;

public class CompanyImageApi extends JsonFormatApi {

	private String apiUrl;
	/**
	 * Stays null until run succeeds, so getData can return null.
	 */
	private ImageItem mImageItem;
	private Context mContext;
	private int mImageNo;
    private OfflineDbHelper mOfflineDbHelper;

	public CompanyImageApi(Context context, int ImageNo) {
		mContext = context;
		mImageNo = ImageNo;
		apiUrl = Util.PORTAL.PORTAL_URL + "company/image";
        mOfflineDbHelper = OfflineDbHelper.getDb(context);
	}

	@Override
	public Object getData() {

		return mImageItem;
	}

	@Override
	public boolean run() throws Exception {
		ApiResult apiResult = null;

		try {
			Type resultType = new TypeToken<ImageItem>() {}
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
            // The key joins the prefix, the user id and the image number with no separator; for
            // example, user id 7 and image 3 give "company/image73". It must match the key used in
            // the update below.
            Cursor c = mOfflineDbHelper.getData("company/image"+Preference.getUserId()+""+mImageNo, offline_where_sub_Clause);
            boolean hasOfflineData = false;
            if(c.getCount()>0) {
                c.moveToFirst();

                // getColumnIndex returns -1 if the row has no content column, and getString then
                // fails.
                String getuser_data = c.getString(c.getColumnIndex("content"));

                Type resultType = new TypeToken<ImageItem>() {
                }.getType();

                mImageItem = (ImageItem) (new Gson().fromJson(getuser_data, resultType));
                hasOfflineData = true;
            }
            // 1: data came from the offline cache
            data_type= 1;
            // The cursor is closed before returning, whether or not a row was found.
            c.close();
            return hasOfflineData;

		}
		if ((null!=apiResult)&&(apiResult.getStatusCode() == HttpURLConnection.HTTP_OK)){
            String JsonUserData = new Gson().toJson(apiResult.getResult());

            // Only network results are written to the cache, because the offline path has already
            // returned.
            if(data_type==0)
            {
                mOfflineDbHelper.update("company/image"+Preference.getUserId()+""+mImageNo,JsonUserData,"company/image"+Preference.getUserId()+""+mImageNo);
            }
			mImageItem = (ImageItem) apiResult.getResult();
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
		// The query sends type REG and the image number, for example imageNo=3.
		params.put("type",  "REG");
		params.put("imageNo", String.valueOf(mImageNo));
		return params;
	}
}
