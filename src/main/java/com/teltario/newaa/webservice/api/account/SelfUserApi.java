/*
 * Fetches the signed-in user's profile from the portal's "me" endpoint, with an offline fallback.
 * run sends a GET with both session tokens; on status 200 it keeps the MeItem and stores it as
 * JSON in OfflineDbHelper under "me" plus the login id. If the host cannot be resolved, it reads
 * that cached JSON back instead. data_type records the source: 0 for the server and 1 for the
 * cache. start throws when run returns false.
 */
package com.teltario.newaa.webservice.api.account;

import android.content.Context;
import android.database.Cursor;

import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.api.JsonFormatApi;
import com.teltario.newaa.webservice.database.OfflineDbHelper;
import com.teltario.newaa.webservice.item.ApiResult;
import com.teltario.newaa.webservice.item.account.MeItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.UnknownHostException;
import java.util.HashMap;

public class SelfUserApi extends JsonFormatApi {

    private Context mContext;
    private MeItem mMeItem;
    private String mApiUrl;

    private final Preference mPreference;
    private OfflineDbHelper mOfflineDbHelper;

    public SelfUserApi(Context context) {
        mContext = context;
        mPreference = new Preference(mContext);
        // The URL is taken from Util.getPortalUrl once, at construction. A later change of portal
        // therefore does not affect an existing instance, unlike a URL read on each call.
        mApiUrl = Util.getPortalUrl() + "me";
        mOfflineDbHelper = OfflineDbHelper.getDb(mContext);
    }

    @Override
    public Object getData() {
        return mMeItem;
    }

    @Override
    public boolean run() throws Exception {

        boolean res = false;
        ApiResult<MeItem> result = null;

        try {
            // The TypeToken gives callGetApi the MeItem Type to parse the response into.
            Type type = new TypeToken<MeItem>() {
            }.getType();
            result = handleHttpStatus(mContext, callGetApi(
                    mApiUrl,
                    getRequestHeaderParams(Preference.getSessionToken(),
                            Preference.getNewSessionToken()),
                    new HashMap<String, String>(), type));
            // 0: fresh data from the server
            data_type = 0;
        } catch (UnknownHostException e) {
            // offline: fall back to the cached copy
            Cursor cu = mOfflineDbHelper.getData("me" + Preference.getLoginId(),
                    null);
            // The cache row is looked up by "me" plus the login id. With no row, mMeItem keeps its
            // earlier value and res stays false.
            if (cu.getCount() > 0) {
                cu.moveToFirst();
                // Only the content column of the first row is read and parsed back into a MeItem
                // with Gson.
                String data = cu.getString(cu.getColumnIndex("content"));
                Gson gson = new Gson();
                mMeItem = gson.fromJson(data, new TypeToken<MeItem>() {
                }.getType());
                res = true;
            }
            // 1: cached data
            data_type = 1;
            // data_type is set to 1 even when no cached row was found.
            cu.close();
        } finally {

            // This runs after both paths. In the offline path result is still null, so the cached
            // item stays. Any other exception also arrives here with result null and then
            // propagates.
            if (result != null && result.getStatusCode() == 200) {
                mMeItem = result.getResult();
                Gson gson = new Gson();
                String content = gson.toJson(mMeItem);

                // Only fresh server data is written back, so an item loaded from the cache is
                // never saved again.
                if (data_type == 0)
                    mOfflineDbHelper.update("me" + Preference.getLoginId(), content, "me"+Preference.getLoginId());
                if (result.getStatusCode() == 200) {
                    res = true;
                }
            } 
        }
        return res;
    }

    @Override
    public int start() throws Exception {
        if (!run()) {
            throw new Exception();
        }
        return 0;
    }

}
