/*
 * Fetches the surveys tied to one dealer shop from the same survey list endpoint as the personal
 * request, told apart by PersonalFlag "N" and the shop id passed to the constructor. run posts the
 * request, wraps every element of the returned array in a SurveyItem and appends it to the list
 * returned by getData. start throws when run reports that no array could be parsed.
 */
package com.teltario.newaa.webservice.api.questionnaire;

import android.content.Context;

import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.NonNullValueJsonObject;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.JsonFormatApi;
import com.teltario.newaa.webservice.item.questionnaire.SurveyItem;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ShopSurveyApi extends JsonFormatApi {
    private static final String apiUrl = Util.AUTH.AUTH_URL + "iAs/json/surveyList";
    /**
     * Appended to on each run and never cleared, so repeated runs on one instance accumulate
     * items.
     */
    private ArrayList<SurveyItem> mSurveyList;
    private String mUserAccount;
    private String mToken;
    private String mUserType;
    private String mShopID;
    private Preference mPreference;

    public ShopSurveyApi(Context context, String shop_id) {
        mPreference = new Preference(context);
        mUserAccount = Preference.getLoginId();
        mToken = Preference.getSessionToken();
        mUserType = Preference.getUserType();
        mShopID = shop_id;
        mSurveyList = new ArrayList<>();
    }

    @Override
    public Object getData() {
        return mSurveyList;
    }

    private String getRequestBody() {
        NonNullValueJsonObject body = new NonNullValueJsonObject();
        try {
            body.put("Account", mUserAccount);
            body.put("Date", Util.getDate());
            body.put("Role", mUserType);
            body.put("PersonalFlag", "N");
            body.put("DealerShopID", mShopID);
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
            // A state error is only logged and leaves the list unchanged, but run still returns
            // true because the array was parsed.
            if (isStateError(responseJSON)) {
                Util.log("iChannel", " No shop survey to fill.");
            } else {
                // add survey item to mSurveyList
                Util.log("iChannel", responseJSON.length() + " survey to fill.");
                // Unlike the personal request, no element is filtered out: each array element
                // becomes a SurveyItem.
                for (int i = 0; i < responseJSON.length(); i++) {
                    mSurveyList.add(new SurveyItem(SurveyItem.fetchFieldsFromJSON(responseJSON.getJSONObject(i))));
                }
            }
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
