/*
 * Holds one scheduled shift read from a JSON object at construction: planned clock-in and
 * clock-out, a highlight flag, a note, and a date whose day of month gives its index.
 */
package com.teltario.newaa.webservice.item.assignment;

import com.teltario.newaa.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;

public class ArrangementItem {

    private String mClockIn;
    private String mClockOut;
    private String mHighLight;
    private String mDate;
    private String mNote;

    public ArrangementItem(JSONObject obj) {

        this.parseJson(obj);
    }

    private void parseJson(JSONObject object) {
        mClockIn = Util.getStringFromJsonObj(object, "ScheduledClockIn");
        mClockOut = Util.getStringFromJsonObj(object, "ScheduledClockOut");
        mHighLight = Util.getStringFromJsonObj(object, "Highlight");
        mDate = Util.getStringFromJsonObj(object, "Date");
        mNote = Util.getStringFromJsonObj(object, "Note");
    }

    public boolean isHighLight() {
        // Only the exact string "Y" counts as highlighted.
        return mHighLight.equals("Y");
    }

    public String getClockIn() {
        return mClockIn;
    }

    public String getClockOut() {
        return mClockOut;
    }

    public String getNote() {
        return mNote;
    }

    public int getDayIndex() throws ParseException {
        // Parses the slash-separated date in English locale and returns its day of month, so a
        // date ending in /07 yields 7; dash-separated dates throw ParseException.
        return new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH).parse(mDate).getDate();
    }
}
