/*
 * Holds one repair record as a string array indexed by the constants below, whose order matches
 * the JSON keys in fieldTags, plus a REPAIR_TAG kept outside that array. An item can be built from
 * a JSON object, passed through a Parcel, and compared to another by serial number and RMA number
 * together.
 */
package com.teltario.newaa.repair;

import android.os.Parcel;
import android.os.Parcelable;

import com.teltario.newaa.webservice.item.BaseItem;

import org.json.JSONException;
import org.json.JSONObject;

public class RMAItem extends BaseItem implements Parcelable {
    public static final String itemTag = "rmaItem";
    /**
     * The order matters: each index constant below is a position in this array, and both the JSON
     * reader and the Parcel creator size their arrays with fieldTags.length.
     */
    public static final String[] fieldTags = {
        "rmaNo", "productSn",
        "rmaCenterName", "status",
        "receiveDate", "closedDate",
        "estimatedDate"
    };
    
    // indexes into fieldTags
    public static final int RMA_NO = 0;
    public static final int PRODUCT_SN = 1;
    public static final int RMA_CENTER = 2;
    public static final int STATUS = 3;
    public static final int RECEIVE_DATE = 4;
    public static final int CLOSED_DATE = 5;
    public static final int ESTIMATED_DATE = 6;

    /**
     * The tag is not among the JSON fields, so it stays empty unless it is assigned or read back
     * from a Parcel.
     */
    public String REPAIR_TAG = "";

    public RMAItem(String[] rmaFields) {
        super(rmaFields);
    }

    /**
     * A key missing from the JSON makes getString throw. That slot then stays null after the stack
     * trace is printed, and the remaining keys are still read.
     */
    public static String[] fetchFieldsFromJSON(JSONObject rmaJson) {
        String[] fields = new String[fieldTags.length];

        for (int i = 0; i < fieldTags.length; i++) {
            try {
                fields[i] = rmaJson.getString(fieldTags[i]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return fields;
    }

    public static final Parcelable.Creator<RMAItem> CREATOR = new Parcelable.Creator<RMAItem>() {
        @Override
        public RMAItem createFromParcel(Parcel in) {
        	// Reads in the same order writeToParcel writes, tag first and then the field array.
        	String repair_tag = in.readString();
            String[] rmaFields = new String[fieldTags.length];
            // readStringArray fills the preallocated array and needs the written length to match
            // fieldTags.length.
            in.readStringArray(rmaFields);
            RMAItem item = new RMAItem(rmaFields);
            item.REPAIR_TAG = repair_tag;
            return item ;
    	}
        
        @Override
        public RMAItem[] newArray(int size) {
            return new RMAItem[size];
        }
    };
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeString(REPAIR_TAG);
        dest.writeStringArray(mFields);
    }
    
    @Override
    public boolean equals(Object compareItem) {
    	// Two items are equal when both their serial number and RMA number strings match. All
    	// other fields and REPAIR_TAG are ignored.
    	RMAItem compareRma = (RMAItem)compareItem;
    	if ( (compareRma.getField(PRODUCT_SN).equals(this.getField(PRODUCT_SN))
    		&& (compareRma.getField(RMA_NO).equals(this.getField(RMA_NO))) ))
    		return true;
    	else
    		return false;
    }
}
