/*
 * Holds one survey entry as four strings in fieldTags order. It is built from a JSON object
 * through fetchFieldsFromJSON and the constructor, or rebuilt from a Parcel through CREATOR. TITLE
 * to URL index that array. writeToParcel and createFromParcel both work on a string array, so
 * reordering or adding tags changes both the JSON mapping and the parcel layout.
 */
package com.teltario.newaa.webservice.item.questionnaire;

import android.os.Parcel;
import android.os.Parcelable;

import com.teltario.newaa.webservice.item.BaseItem;

import org.json.JSONException;
import org.json.JSONObject;

public class SurveyItem extends BaseItem implements Parcelable {

    public final static String itemTag = "";
    public final static String[] fieldTags = {
            "SurveyTitle",
            "SurveyStartDate",
            "SurveyEndDate",
            "SurveyURL"
    };

    public static final int
                TITLE = 0,
                START_DATE = 1,
                END_DATE = 2,
                URL = 3;

    /**
     * A separate set of codes, not positions in fieldTags.
     */
    public static final int
                TYPE_PERSONAL = 0,
                TYPE_SHOP = 1;

    /**
     * Same loop as the other list items: each missing key prints a stack trace and leaves a null
     * slot instead of stopping the read.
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

    public SurveyItem(String[] rmaFields) {
        super(rmaFields);
    }

    public static final Parcelable.Creator<SurveyItem> CREATOR =
            new Parcelable.Creator<SurveyItem>() {
                @Override
                public SurveyItem createFromParcel(Parcel source) {
                    // Sized to fieldTags.length so readStringArray gets the same length that
                    // writeToParcel wrote for an item built from fetchFieldsFromJSON.
                    String[] rmaFields = new String[fieldTags.length];
                    source.readStringArray(rmaFields);
                    return new SurveyItem(rmaFields);
                }

                @Override
                public SurveyItem[] newArray(int size) {
                    return new SurveyItem[size];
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
