/*
 * Fetches the approve-function list from me/afl and caches it in OfflineDbHelper under "me/afl"
 * plus the login id. On a 200 reply the Gson-built ApproveFuncItem is kept and its JSON is written
 * to the cache. When the host cannot be resolved, the cached JSON is parsed instead. data_type
 * records the source: 0 for the network, 1 for the cache.
 */
package com.teltario.newaa.webservice.api.account;

import android.content.Context;
import android.database.Cursor;

import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.api.JsonFormatApi;
import com.teltario.newaa.webservice.database.OfflineDbHelper;
import com.teltario.newaa.webservice.item.ApiResult;
import com.teltario.newaa.webservice.item.account.ApproveFuncItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.HashMap;

public class ApproveFuncListApi extends JsonFormatApi {
    private ApproveFuncItem mApproveFuncItem;
    private Context mContext;
    private final Preference mPreference;
    private String mApiUrl;
    private OfflineDbHelper mOfflineDbHelper;

    public ApproveFuncListApi(Context context){
        mContext = context;
        mPreference = new Preference(mContext);
        mApiUrl = Util.getPortalUrl() + "me/afl";

        mOfflineDbHelper = OfflineDbHelper.getDb(mContext);
    }

    @Override
    public Object getData() {
        return mApproveFuncItem;
    }

    @Override
    public boolean run() throws Exception {
        // Starts true so a cache hit counts as success; only a non-200 request or an empty cache
        // sets it false.
        boolean isSuccess = true;
        ApiResult apiResult = null;
        try {
            Type resultType = new TypeToken<ApproveFuncItem>() {}.getType();
            // Both stored tokens are sent, and the header builder may refresh the new one first; a
            // 401 returns here without throwing and ends as false.
            apiResult = handleHttpStatus(mContext, callGetApi(mApiUrl, getRequestHeaderParams(Preference.getSessionToken(), Preference.getNewSessionToken()), new HashMap<String, String>(), resultType));
            data_type = 0;
            // Any status other than 200, including other 2xx codes, gives false and leaves
            // mApproveFuncItem untouched.
            isSuccess = apiResult != null && apiResult.getStatusCode() == HttpURLConnection.HTTP_OK;
        } catch (UnknownHostException e) {
            //尚未連網
            Cursor cur = mOfflineDbHelper.getData("me/afl" + Preference.getLoginId(), null);
            // Only the first row's "content" column is used.
            if (cur.getCount() > 0) {
                cur.moveToFirst();
                String content = cur.getString(cur.getColumnIndex("content"));

                TypeToken<ApproveFuncItem> typeToken = new TypeToken<ApproveFuncItem>() {};
                mApproveFuncItem = new Gson().fromJson(content, typeToken.getType());
            } else {
                isSuccess = false;
            }

            data_type = 1;
            cur.close();

        } finally {
            // Runs on both paths, and also when some other exception escapes, which then
            // propagates. On the cache path apiResult is still null, so the item read from the
            // cache is not overwritten.
            if (apiResult != null && apiResult.getStatusCode() == HttpURLConnection.HTTP_OK) {
                mApproveFuncItem = (ApproveFuncItem) apiResult.getResult();

                String json = new Gson().toJson(mApproveFuncItem);
                if (data_type == 0) {
                    //確認是否有網路就寫入快取
                    mOfflineDbHelper.update("me/afl" + Preference.getLoginId(), json, "me/afl" + Preference.getLoginId());
                }
                if (apiResult.getStatusCode() != HttpURLConnection.HTTP_OK) {
                    isSuccess = false;
                }
            }
        }

        return isSuccess;
    }

    @Override
    public int start() throws Exception{
        if (!run()) {
            throw new Exception();
        }

        return 0;
    }
}
