/*
 * Asks the survey service whether the logged-in account needs a survey and keeps the returned
 * "NeedSurvey" string for getData. start calls run, which posts the account and date as JSON,
 * parses the response as an array and reads only its first object; start turns a false result from
 * run into an exception.
 */
package com.teltario.newaa.webservice.api.questionnaire;

import android.content.Context;

import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.JsonFormatApi;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckNeedSurveyApi extends JsonFormatApi {
    private static final String apiUrl = Util.AUTH.AUTH_URL + "iAs/json/checkNeedSurvey";
    private String mToken;
    private String mUserAccount;
    private String mNeedSurvey;
    private Preference mPreference;

    public CheckNeedSurveyApi(Context context) {
        mPreference = new Preference(context);
        mUserAccount = Preference.getLoginId();
        mToken = Preference.getSessionToken();
    }

    @Override
    public Object getData() {
        return mNeedSurvey;
    }

    /**
     * If a put fails, the exception is printed and the body is sent with whatever keys were added
     * before it.
     */
    private String getRequestBody() {
        JSONObject body = new JSONObject();
        try {
            body.put("Account", mUserAccount);
            body.put("Date", Util.getDate());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body.toString();
    }

    @Override
    public boolean run() throws Exception {
        // The header token is read from Preference at call time, not taken from the value captured
        // in the constructor.
        InputStream responseStream = ApiUtils.getInputStreamFromUrl(apiUrl, getRequestHeaderParams(Preference.getSessionToken()), getRequestBody());
        JSONArray responseJSON = getJSONArrayFromInputStream(responseStream);

        // On a state error mNeedSurvey stays null, yet run still returns true, because only a null
        // parse counts as failure.
        if (responseJSON != null && !isStateError(responseJSON)) {
            JSONObject data = responseJSON.getJSONObject(0);
            mNeedSurvey = data.getString("NeedSurvey");
        }

        return !(responseJSON == null);
    }

    @Override
    public int start() throws Exception {
        if (!run()) {
            throw new Exception();
        }
        return 0;
    }
}
