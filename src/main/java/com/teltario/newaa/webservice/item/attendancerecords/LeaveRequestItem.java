/*
 * Reads one leave request's from, to, type and memo strings out of a JSON object when constructed,
 * and keeps the object itself.
 */
package com.teltario.newaa.webservice.item.attendancerecords;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaveRequestItem {

    private JSONObject mJsonData;

    private String mLeaveFrom;
    private String mLeaveTo;
    private String mType;
    private String mMemo;

    public LeaveRequestItem(JSONObject obj) {
        mJsonData = obj;
        parseJsonData();
    }

    private void parseJsonData() {
        // All four reads share one try, so a missing key leaves that field and every later one
        // null, e.g. no "Type" leaves mType and mMemo null.
        try {
            mLeaveFrom = mJsonData.getString("LeaveFrom");
            mLeaveTo = mJsonData.getString("LeaveTo");
            mType = mJsonData.getString("Type");
            mMemo = mJsonData.getString("Memo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getLeaveFrom() {
        return mLeaveFrom;
    }

    public String getLeaveTo() {
        return mLeaveTo;
    }

    public String getType() {
        return mType;
    }

    public String getMemo() {
        return mMemo;
    }
}
