/*
 * Posts the account, the country and an optional news id to the news list endpoint and turns the
 * JSON array reply into News objects. When the host cannot be resolved, it falls back to the
 * newest cached reply stored under the same account and id. A reply from either source that is not
 * a state error is written back to the offline cache and parsed into the list. data_type records
 * the source: 0 for network, 1 for cache.
 */
package com.teltario.newaa.webservice.api.news;

import android.content.Context;
import android.database.Cursor;

import com.teltario.newaa.news.News;
import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.JsonFormatApi;
import com.teltario.newaa.webservice.database.OfflineDbHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the news of the account's country, or the one item with the given id. The last answer
 * is cached and served, with data type 1, when the server cannot be reached.
 */
public class NewsApi extends JsonFormatApi {
    public static final String LOG_TAG = "NewsApi";

    private static final String apiUrl = Util.AUTH.AUTH_URL + "news/list";

    private Context mContext;
    private Preference mPreference;
    private OfflineDbHelper mOfflineDbHelper;
    private String mAccount, mCountryNo, mNewsId;
    private ArrayList<News> mList;

    public NewsApi(Context context, String account, String countryNo) {
        mContext = context;
        mAccount = account;
        mCountryNo = countryNo;
        mPreference = new Preference(mContext);
        mOfflineDbHelper = OfflineDbHelper.getDb(mContext);
        // Starts empty, so getData never returns null, even when run fails or the reply is a state
        // error.
        mList = new ArrayList<News>();
    }

    public NewsApi(Context context, String account, String countryNo, String newsId) {
        this(context, account, countryNo);
        // When non-null, the id is added to the request body and to the cache key.
        mNewsId = newsId;
    }

    @Override
    public Object getData() {
        return mList;
    }

    private String getRequestBody() {
        JSONObject object = new JSONObject();
        try {
            object.put("Account", mAccount);
            object.put("CountryNo", mCountryNo);
            if (mNewsId != null) {
                object.put("NewsId", mNewsId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    private String getCacheName() {
        // The key combines account and news id, so account "u1" with id "7" gives "news/listu17";
        // the country is not part of it.
        return "news/list" + mAccount + (mNewsId != null ? mNewsId : "");
    }

    @Override
    public boolean run() throws Exception {
        JSONArray result = null;

        try {
            result = getJSONArrayFromInputStream(ApiUtils.getInputStreamFromUrl(apiUrl,
                    getRequestHeaderParams(Preference.getSessionToken()), getRequestBody()));
            // Set only after a successful read, so a failed request leaves data_type unchanged.
            data_type = 0;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            // Newest row first by _id, so moveToFirst reads the most recently stored reply.
            Cursor cursor = mOfflineDbHelper.getData(getCacheName(), "_id DESC");
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = new JSONArray(cursor.getString(cursor.getColumnIndex("content")));
                data_type = 1;
            }
            cursor.close();
        } finally {
            // Runs on both paths, so a reply read from the cache is stored again too. A state
            // error is neither cached nor parsed.
            if (result != null && !isStateError(result)) {
                mOfflineDbHelper.update(getCacheName(), result.toString(), getCacheName());
                Util.log(LOG_TAG, result.toString());
                mList = new Gson().fromJson(result.toString(), new TypeToken<ArrayList<News>>() {}.getType());
            }
        }
        // True for any array that was read, including one that isStateError flags; start turns
        // false into a plain Exception.
        return result != null;
    }

    @Override
    public int start() throws Exception {
        if (!run()) {
            throw new Exception();
        }
        return 0;
    }
}
