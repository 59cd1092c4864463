/*
 * Retrieves the shops for which the logged-in account has surveys to fill. run posts account and
 * date to the company survey info endpoint, converts each element of the returned array into a
 * CompanySurveyListItem and appends it to the list that getData returns. A state error is only
 * logged; start throws only when run reports that the response could not be parsed as an array.
 */
package com.teltario.newaa.webservice.api.questionnaire;

import android.content.Context;

import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.JsonFormatApi;
import com.teltario.newaa.webservice.item.questionnaire.CompanySurveyListItem;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopSurveyListApi extends JsonFormatApi {
    private static final String LOG_TAG = "ShopSurveyListApi";
    private static final String apiUrl = Util.AUTH.AUTH_URL + "iAs/json/companySurveyInfo";

    private String mUserAccount;
    private String mToken;
    /**
     * Created empty in the constructor; run appends without clearing, so the list holds the
     * results of every run on this instance.
     */
    private ArrayList<CompanySurveyListItem> mCompanySurveyList;
    private Preference mPreference;

    public ShopSurveyListApi(Context context) {
        mPreference = new Preference(context);
        mUserAccount = Preference.getLoginId();
        mToken = Preference.getSessionToken();
        mCompanySurveyList = new ArrayList<>();
    }

    @Override
    public Object getData() {
        return mCompanySurveyList;
    }

    /**
     * A JSONException during put is printed, and the partly built body is still returned and sent.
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
        InputStream responseStream = ApiUtils.getInputStreamFromUrl(apiUrl, getRequestHeaderParams(Preference.getSessionToken()), getRequestBody());
        JSONArray responseJSON = getJSONArrayFromInputStream(responseStream);

        if (responseJSON != null) {
            if (isStateError(responseJSON)) {
                Util.log("iChannel", " No shop to fill survey.");
            } else {
                // add company survey item to mCompanySurveyList
                Util.log("iChannel", responseJSON.length() + " shops to fill survey.");
                for (int i = 0; i < responseJSON.length(); i++) {
                    mCompanySurveyList.add(new CompanySurveyListItem(CompanySurveyListItem.fetchFieldsFromJSON(responseJSON.getJSONObject(i))));
                }
            }
        }

        // True whenever an array was parsed, including the state-error case that adds no items.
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
