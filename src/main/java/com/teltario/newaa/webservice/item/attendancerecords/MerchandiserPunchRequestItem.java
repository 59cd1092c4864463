/*
 * Sorts a merchandiser's clock-in and clock-out entries into per-day buckets. Each object in the
 * JSON array holds assignments, each assignment carries a dealer shop name and ClockInOut entries,
 * and each entry becomes one record appended to the bucket for its day of month.
 */
package com.teltario.newaa.webservice.item.attendancerecords;

import android.app.Activity;

import com.teltario.newaa.R;
import com.teltario.newaa.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchandiserPunchRequestItem {

    private Activity mActivity;
    private List<List<PunchRecordItem>> mList = new ArrayList<List<PunchRecordItem>>();
    private JSONArray mJArray;
    private JSONObject mJsonData;
    private JSONArray mAssignments;
    private JSONArray mClockInOutArray;
    private String mDealerShopName;

    public MerchandiserPunchRequestItem(Activity activity, JSONArray jArray) {
        mActivity = activity;
        mJArray = jArray;
        // 32 buckets let days 1 to 31 serve as indexes directly.
        for (int i = 0; i < 32; i++) {
            mList.add(new ArrayList<PunchRecordItem>());
        }
        parseJsonArray();
    }

    private void parseJsonArray() {
        for (int i = 0; i < mJArray.length(); i++) {
            try {
                parseJsonData(mJArray.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void parseJsonData(JSONObject jObj) {
        // These members are overwritten per object and assignment, holding only the one being
        // processed.
        mAssignments = Util.getJsonArrayFromJsonObj(jObj, "Assignments");
        for (int i = 0; i < mAssignments.length(); i++) {
            mDealerShopName = Util.getStringFromJsonObj(Util.getJsonObjFromJsonArray(mAssignments, i),
                    "DealerShopName");
            mClockInOutArray = Util.getJsonArrayFromJsonObj(Util.getJsonObjFromJsonArray(mAssignments, i),
                    "ClockInOut");
            for (int j = 0; j < mClockInOutArray.length(); j++) {
                addRecordFromMerchandiser(Util.getJsonObjFromJsonArray(mClockInOutArray, j), mDealerShopName);
            }
        }
    }

    private void addRecordFromMerchandiser(JSONObject jObj, String dealerShopName) {
        int day;
        String type = Util.getStringFromJsonObj(jObj, "Type");
        String status = Util.getStringFromJsonObj(jObj, "Status");
        String dateTime[] = Util.getStringFromJsonObj(jObj, "Time").split(" ");
        String date = dateTime[0];
        String timeHM = "";
        try {
            // A Time with no space has no time part, so this throws and the no_record text is
            // shown instead; seconds are dropped, e.g. 09:30:15 becomes 09:30.
            String time[] = dateTime[1].split(":");
            timeHM = time[0] + ":" + time[1];
        } catch (Exception e) {
            e.printStackTrace();
            timeHM = mActivity.getResources().getString(R.string.no_record);
        }
        try {
            // Splits on / or - and takes the third part as the day, e.g. 07 gives 7; an entry
            // whose date fails here is dropped.
            String d[] = dateTime[0].split("/|-");
            day = Integer.parseInt(d[2]);
            // The shop name fills the record's upper text slot.
            mList.get(day).add(new PunchRecordItem(date, timeHM, type, status, dealerShopName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List getRecords() {
        return mList;
    }
}
