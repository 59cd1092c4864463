/*
 * Fetches the personal surveys for the logged-in user and keeps only those with usable links. run
 * posts account, date, role, PersonalFlag "Y" and an empty DealerShopID to the survey list
 * endpoint, turns each array element into a SurveyItem and appends the ones that pass a check to
 * the list that getData returns. start calls run and throws when the response could not be parsed
 * as an array.
 */
package com.teltario.newaa.webservice.api.questionnaire;

import android.content.Context;
import android.util.Patterns;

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

public class PersonalSurveyApi extends JsonFormatApi {
    private static final String apiUrl = Util.AUTH.AUTH_URL + "iAs/json/surveyList";
    /**
     * Created once in the constructor and never cleared, so each call to run appends to the items
     * from earlier calls.
     */
    private ArrayList<SurveyItem> mSurveyList;
    private String mUserAccount;
    private String mUserType;
    private Preference mPreference;

    public PersonalSurveyApi(Context context) {
        mPreference = new Preference(context);
        mUserAccount = Preference.getLoginId();
        mUserType = Preference.getUserType();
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
            body.put("PersonalFlag", "Y");
            body.put("DealerShopID", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body.toString();
    }

    @Override
    public boolean run() throws Exception {
        InputStream responseStream = ApiUtils.getInputStreamFromUrl(apiUrl, getRequestHeaderParams(Preference.getSessionToken()), getRequestBody());
        JSONArray responseJSON = getJSONArrayFromInputStream(responseStream);

        // A null array means the response could not be parsed, and this is the only case in which
        // run returns false.
        if (responseJSON != null) {
            if (isStateError(responseJSON)) {
                Util.log("iChannel", " No personal survey to fill .");
            } else {
                // add survey item to mSurveyList
                Util.log("iChannel", responseJSON.length() + " survey to fill.");

                for (int i = 0; i < responseJSON.length(); i++) {
                    SurveyItem tmp = new SurveyItem(SurveyItem.fetchFieldsFromJSON(responseJSON.getJSONObject(i)));
                    // An item is kept only when field 0 is non-empty and field 3 is non-empty and
                    // matches Android's web URL pattern; for example, a field 3 of "not a link" is
                    // dropped even when field 0 is set.
                    if(!tmp.getField(0).isEmpty() && !tmp.getField(3).isEmpty() && Patterns.WEB_URL.matcher(tmp.getField(3)).matches()){
                        mSurveyList.add(tmp);
                    }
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
