/*
 * Posts the stored login id and a news id to the news seen endpoint with the session token,
 * keeping the text of the JSON reply for getData; start throws when no object comes back.
 */
package com.teltario.newaa.webservice.api.news;

import android.content.Context;

import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.JsonFormatApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records that the signed-in account has opened a news item. getData returns the reply as text.
 */
public class NewsSeenApi extends JsonFormatApi {
    private static final String apiUrl = Util.AUTH.AUTH_URL + "news/seen";

    private Context mContext;
    private Preference mPreference;
    private String mNewsId;
    private String mResult;

    public NewsSeenApi(Context context, String newsId) {
        mContext = context;
        mPreference = new Preference(mContext);
        mNewsId = newsId;
    }

    @Override
    public Object getData() {
        return mResult;
    }

    private String getRequestBody() {
        JSONObject object = new JSONObject();
        try {
            // The account comes from the stored login, not the constructor, so it is whoever is
            // signed in when the body is built.
            object.put("Account", Preference.getLoginId());
            object.put("NewsId", mNewsId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    public boolean run() throws Exception {
        JSONObject result = getJSONObjFromInputStream(ApiUtils.getInputStreamFromUrl(apiUrl,
                getRequestHeaderParams(Preference.getSessionToken()), getRequestBody()));
        if (result != null) {
            // If no object comes back, mResult keeps its previous value, which is null until a run
            // succeeds.
            mResult = result.toString();
        }
        return result != null;
    }

    @Override
    public int start() throws Exception {
        if (!run()) {
            // A plain Exception with no message, so callers learn only that run returned false.
            throw new Exception();
        }
        return 0;
    }
}
