/*
 * Holds one point-list row: either a header row built from a string, or a data row whose fields
 * are read from a JSON object once, at construction. The nested DetailSpec object supplies
 * storage, CPU and RAM. Getters then build display text from the cached strings. A header row
 * leaves every data field null, so the formatting getters expect a row built from JSON.
 */
package com.teltario.newaa.webservice.item.salserecords;

import com.teltario.newaa.util.Util;

import org.json.JSONObject;

public class PointListItem {
	private JSONObject mJsonData;
	private String mHeader;
	private String mStartDate, mEndDate, mModel, mPoint, mModelName, mProduct, mHotProduct, mNotice, mSPEC;
	private String mStorage, mCPU, mRAM;
	
	public PointListItem(String header) {
		mHeader = header;
	}
	
	public PointListItem(JSONObject json) {
		mJsonData = json;
		parseJsonData();
	}
	
	private void parseJsonData() {
		JSONObject detailSpec = Util.getJsonObjFromJsonObj(mJsonData, "DetailSpec");
		mStorage = Util.getStringFromJsonObj(detailSpec, "STORAGE");
		mCPU = Util.getStringFromJsonObj(detailSpec, "CPU");
		mRAM = Util.getStringFromJsonObj(detailSpec, "RAM");
		mStartDate = Util.getStringFromJsonObj(mJsonData, "StartDate");
		mHotProduct = Util.getStringFromJsonObj(mJsonData, "HotProduct");
		mNotice = Util.getStringFromJsonObj(mJsonData, "Notice");
		mModel = Util.getStringFromJsonObj(mJsonData, "Model");
		mPoint = Util.getStringFromJsonObj(mJsonData, "Point");
		mModelName = Util.getStringFromJsonObj(mJsonData, "ModelName");
		mEndDate = Util.getStringFromJsonObj(mJsonData, "EndDate");
		mProduct = Util.getStringFromJsonObj(mJsonData, "Product");
		mSPEC = Util.getStringFromJsonObj(mJsonData, "SPEC");
	}
	
	public String getHeader() {
		return mHeader;
	}
	
	public String getPoint() {
		return mPoint;
	}
	
	/**
	 * The "Mobile" match is case-sensitive, unlike getProductToInteger. For Mobile, model "X1"
	 * with CPU "A", RAM "4G" and storage "" gives "X1(A/4G/)". Only when all three are empty does
	 * it return the bare model.
	 */
	public String getModelContent() {
		if (!mProduct.equals("Mobile")) {
			return mModelName;
		} else if (mCPU.length() == 0 && mRAM.length() == 0 && mStorage.length() == 0) {
			return mModel;
		} else {
			return mModel + "(" + mCPU + "/" + mRAM + "/" + mStorage + ")";
		}
	}
	
	public String getPeriod() {
		return mStartDate + " ~ " + mEndDate;
	}
	
	/**
	 * Only an exact "Y" counts; null or any other text gives false.
	 */
	public boolean isHotProduct() {
		if (mHotProduct != null) {
			return mHotProduct.equals("Y") ? true : false;
		}
		return false;
	}
	
	public boolean hasNotice() {
		return (mNotice.length() > 0) ? true : false;
	}
	
	public String getNotice() {
		return "Notice: "+ mNotice;
	}
	
	public String getProduct() {
		return mProduct;
	}

	/**
	 * Matching ignores case. For example, "notebook" gives 1, and any unlisted product gives 6.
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
	
	public String getSPEC() {
		return mSPEC;
	}
}
