/*
 * Holds one month's target, registered and activated figures for a product. They are read as
 * strings from a JSON object at construction. The numeric getters convert on each call, turning a
 * null or empty string into 0. getMonth turns the stored month value into a three-letter English
 * abbreviation.
 */
package com.teltario.newaa.webservice.item.salserecords;

import com.teltario.newaa.util.Util;

import java.util.ArrayList;

import org.json.JSONObject;

public class TargetHitRateItem {
	private JSONObject mJsonData;
	private String mMonth, mProduct, mTargetQty, mTargetPoint, mRegisteredQty, mRegisteredPoint, mActivatedQty, mActivatedPoint;
	
	public TargetHitRateItem(JSONObject json) {
		mJsonData = json;
		parseJsonData();
	}
	
	private void parseJsonData() {
		mMonth = Util.getStringFromJsonObj(mJsonData, "Month");
		mProduct = Util.getStringFromJsonObj(mJsonData, "Product");
		mTargetQty = Util.getStringFromJsonObj(mJsonData, "TargetQty");
		mTargetPoint = Util.getStringFromJsonObj(mJsonData, "TargetPoint");
		mRegisteredQty = Util.getStringFromJsonObj(mJsonData, "RegisteredQty");
		mRegisteredPoint = Util.getStringFromJsonObj(mJsonData, "RegisteredPoint");
		// This key is spelled differently from the one for ActivatedPoint. It must match the
		// payload key exactly, or the field reads as missing.
		mActivatedQty = Util.getStringFromJsonObj(mJsonData, "ActivitedQty");
		mActivatedPoint = Util.getStringFromJsonObj(mJsonData, "ActivatedPoint");
	}
	
	public String getMonthByNumber() {
		return mMonth;
	}

	/**
	 * Splits on '-' or '/' and reads the second part as the month number. For example, "xx-03"
	 * gives 3, then index 2, which is "Mar". A value with no separator, a non-numeric part, or a
	 * month outside 1 to 12 throws.
	 */
	public String getMonth() {
		if (mMonth != null) {
			int index = Integer.parseInt(mMonth.split("-|/")[1]) - 1;
			return getMonths().get(index);
		} else {
			return null;
		}
	}
	
	/**
	 * Builds a new list on every call; index 0 is January.
	 */
	private ArrayList<String> getMonths() {
		ArrayList<String> months = new ArrayList<String>();
		months.add("Jan");
		months.add("Feb");
		months.add("Mar");
		months.add("Apr");
		months.add("May");
		months.add("Jun");
		months.add("Jul");
		months.add("Aug");
		months.add("Sep");
		months.add("Oct");
		months.add("Nov");
		months.add("Dec");

		return months;
	}
	
	public String getProduct() {
		return mProduct;
	}

	/**
	 * Uses the same mapping as PointListItem: names are matched ignoring case, and anything
	 * unlisted maps to 6.
	 */
	public int getProductToInteger() {
		int nProduct = 0;
		if (mProduct.equalsIgnoreCase("Mobile")) {
			nProduct = 0;
		} else if (mProduct.equalsIgnoreCase("Notebook")) {
			nProduct = 1;
		} else if (mProduct.equalsIgnoreCase("Gaming NB")) {
			nProduct = 2;
		} else if (mProduct.equalsIgnoreCase("Desktop")) {
			nProduct = 3;
		} else if (mProduct.equalsIgnoreCase("PC")) {
			nProduct = 4;
		} else if (mProduct.equalsIgnoreCase("Wearable")) {
			nProduct = 5;
		} else {
			nProduct = 6;
		}
		return nProduct;
	}
	
	/**
	 * Parses as a double and truncates toward zero, so "12.7" gives 12. The five getters below
	 * follow the same rule.
	 */
	public int getTargetQty() {
		if (mTargetQty == null || mTargetQty.length() == 0) {
			return 0;
		}
		return (int)Double.parseDouble(mTargetQty);
	}
	
	public int getTargetPoint() {
		if (mTargetPoint == null || mTargetPoint.length() == 0) {
			return 0;
		}
		return (int)Double.parseDouble(mTargetPoint);
	}
	
	public int getRegisteredQty() {
		if (mRegisteredQty == null || mRegisteredQty.length() == 0) {
			return 0;
		}
		return (int)Double.parseDouble(mRegisteredQty);
	}
	
	public int getRegisteredPoint() {
		if (mRegisteredPoint == null || mRegisteredPoint.length() == 0) {
			return 0;
		}
		return (int)Double.parseDouble(mRegisteredPoint);
	}
	
	public int getActivatedQty() {
		if (mActivatedQty == null || mActivatedQty.length() == 0) {
			return 0;
		}
		return (int)Double.parseDouble(mActivatedQty);
	}
	
	public int getActivatedPoint() {
		if (mActivatedPoint == null || mActivatedPoint.length() == 0) {
			return 0;
		}
		return (int)Double.parseDouble(mActivatedPoint);
	}
}
