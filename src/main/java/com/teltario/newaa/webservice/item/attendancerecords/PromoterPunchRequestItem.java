/*
 * Turns a promoter's daily attendance rows into per-day buckets of clock-in and clock-out records.
 * Each JSON object is one day; parseJsonData stores its fields in shared members and then adds an
 * "I" record followed by an "O" record, both of which read those members, so the call order
 * matters.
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

public class PromoterPunchRequestItem {

    private Activity mActivity;
    private List<List<PunchRecordItem>> mList = new ArrayList<List<PunchRecordItem>>();
    private JSONArray mJArray;
    private String mLateClockIn;
    private String mClockInStatus;
    private String mEarlyClockOut;
    private String mRealClockIn;
    private String mClockOutStatus;
    private String mRealClockOut;
    private String mDate;

    public PromoterPunchRequestItem(Activity activity, JSONArray jArray) {
        mActivity = activity;
        mJArray = jArray;
        for (int i = 0; i < 32; i++) {
            mList.add(new ArrayList<PunchRecordItem>());
        }
        parseJsonArray();
    }

    private void parseJsonArray() {
        for (int i = 0; i < mJArray.length(); i++) {
            try {
                parseJsonData(mJArray.getJSONObject(i));
            } catch (JSONException | RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    private void parseJsonData(JSONObject jObj) {
        mLateClockIn = Util.getStringFromJsonObj(jObj, "LateClockIn");
        mClockInStatus = Util.getStringFromJsonObj(jObj, "ClockInStatus");
        mEarlyClockOut = Util.getStringFromJsonObj(jObj, "EarlyClockOut");
        mRealClockIn = Util.getStringFromJsonObj(jObj, "RealClockIn");
        mClockOutStatus = Util.getStringFromJsonObj(jObj, "ClockOutStatus");
        mRealClockOut = Util.getStringFromJsonObj(jObj, "RealClockOut");
        mDate = Util.getStringFromJsonObj(jObj, "Date");
        mLateClockIn = Util.getStringFromJsonObj(jObj, "LateClockIn");

        addRecordFromPromoter(mRealClockIn, "I");
        addRecordFromPromoter(mRealClockOut, "O");
    }

    /**
     * The time comes from the real timestamp; when it has no time part the record is still added,
     * with the no_record text and the day taken from mDate.
     */
    private void addRecordFromPromoter(String realData, String type) {
        String dateTime[] = realData.split(" ");
        String timeHM = "";
        String upperText = "";
        int day;
        try {
            String time[] = dateTime[1].split(":");
            timeHM = time[0] + ":" + time[1];
        } catch (Exception e) {
            e.printStackTrace();
            timeHM = mActivity.getResources().getString(R.string.no_record);

            // Failures here are not caught locally and go up to parseJsonArray, which skips the
            // rest of the row.
            String d[] = mDate.split("/|-");
            day = Integer.parseInt(d[2]);
            // The upper text is "Late" only when LateClockIn is exactly "Y", otherwise empty;
            // clock-out uses EarlyClockOut the same way.
            if (type.equals("I")) {
                if (mLateClockIn.equals("Y")) {
                    upperText = "Late";
                }
                mList.get(day).add(new PunchRecordItem(mDate, timeHM, "I", mClockInStatus, upperText));
            } else if (type.equals("O")) {
                if (mEarlyClockOut.equals("Y")) {
                    upperText = "Early leave";
                }
                mList.get(day).add(new PunchRecordItem(mDate, timeHM, "O", mClockOutStatus, upperText));
            }
            return;
        }
        try {
            // Overwrites mDate with the timestamp's date, so if the clock-in has a time, a
            // clock-out without one falls back to the clock-in date rather than the row's Date.
            mDate = dateTime[0];
            String d[] = mDate.split("/|-");
            day = Integer.parseInt(d[2]);
            if (type.equals("I")) {
                if (mLateClockIn.equals("Y")) {
                    upperText = "Late";
                }
                mList.get(day).add(new PunchRecordItem(mDate, timeHM, "I", mClockInStatus, upperText));
            } else if (type.equals("O")) {
                if (mEarlyClockOut.equals("Y")) {
                    upperText = "Early leave";
                }
                mList.get(day).add(new PunchRecordItem(mDate, timeHM, "O", mClockOutStatus, upperText));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List getRecords() {
        return mList;
    }
}
