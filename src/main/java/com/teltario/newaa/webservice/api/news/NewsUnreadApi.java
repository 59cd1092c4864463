package com.teltario.newaa.webservice.api.news;

import android.content.Context;
import android.database.Cursor;

import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.JsonFormatApi;
import com.teltario.newaa.webservice.database.OfflineDbHelper;

import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Counts the news of the country that the account has not opened yet. The last answer is cached
 * and served, with data type 1, when the server cannot be reached.
 */
public class NewsUnreadApi extends JsonFormatApi {
    private static final String apiUrl = Util.AUTH.AUTH_URL + "news/unread";

    private Context mContext;
    private Preference mPreference;
    private OfflineDbHelper mOfflineDbHelper;
    private String mAccount, mCountry;
    private Integer mUnreadCount;

    public NewsUnreadApi(Context context, String account, String country) {
        mContext = context;
        mAccount = account;
        mCountry = country;
        mPreference = new Preference(mContext);
        mOfflineDbHelper = OfflineDbHelper.getDb(mContext);
    }

    @Override
    public Object getData() {
        return mUnreadCount;
    }

    private String getRequestBody() {
        JSONObject object = new JSONObject();
        try {
            object.put("Account", mAccount);
            object.put("Country", mCountry);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    public boolean run() throws Exception {
        JSONObject result = null;

        try {
            result = getJSONObjFromInputStream(ApiUtils.getInputStreamFromUrl(apiUrl,
                    getRequestHeaderParams(Preference.getSessionToken()), getRequestBody()));
            data_type = 0;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            Cursor cursor = mOfflineDbHelper.getData("news/unread" + mAccount, "_id DESC");
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = new JSONObject(cursor.getString(cursor.getColumnIndex("content")));
                data_type = 1;
            }
            cursor.close();
        }

        if (result == null || isStateError(result)) {
            return false;
        }
        mOfflineDbHelper.update("news/unread" + mAccount, result.toString(), "news/unread" + mAccount);
        mUnreadCount = result.getInt("UnreadCount");
        return true;
    }

    @Override
    public int start() throws Exception {
        if (!run()) {
            throw new Exception();
        }
        return 0;
    }
}
