/*
 * Holds one company survey summary as four strings kept in fieldTags order. fetchFieldsFromJSON
 * pulls them out of a JSON object, the constructor hands that array to BaseItem, and the
 * Parcelable pair writes and rereads it so the item can travel between Android components. The
 * index constants are positions in that array, so SHOP_ID reads the value found under the first
 * tag.
 */
package com.teltario.newaa.webservice.item.questionnaire;

import android.os.Parcel;
import android.os.Parcelable;

import com.teltario.newaa.webservice.item.BaseItem;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanySurveyListItem extends BaseItem implements Parcelable {

    public final static String itemTag = "";
    public final static String[] fieldTags = {
            "DealerShopID",
            "CompanyName",
            "TotalSurvey",
            "AnswerSurvey"
    };

    public static final int SHOP_ID = 0,
            NAME = 1,
            TOTAL = 2,
            ANSWER = 3;

    /**
     * Reads each tag's string into the slot with the same index. A missing key only prints the
     * stack trace and leaves that slot null, so the result always has fieldTags.length entries.
     */
    public static String[] fetchFieldsFromJSON(JSONObject rmaJson) {

        String[] rmaFields = new String[fieldTags.length];

        for (int i = 0; i < fieldTags.length; i++) {
            try {
                rmaFields[i] = rmaJson.getString(fieldTags[i]);
            }
            catch (JSONException exc) {
                exc.printStackTrace();
            }
        }

        return rmaFields;
    }

    public CompanySurveyListItem(String[] rmaFields) {
        super(rmaFields);
    }

    public static final Parcelable.Creator<CompanySurveyListItem> CREATOR =
            new Parcelable.Creator<CompanySurveyListItem>() {
                @Override
                public CompanySurveyListItem createFromParcel(Parcel source) {
                    String[] rmaFields = new String[fieldTags.length];
                    source.readStringArray(rmaFields);
                    return new CompanySurveyListItem(rmaFields);
                }

                @Override
                public CompanySurveyListItem[] newArray(int size) {
                    return new CompanySurveyListItem[size];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(mFields);
    }
}
