/*
 * Holds one inventory record's fields as strings, plus a status code and an expand flag for list
 * display. Ordering parses the stored date text so that sorting puts newer records first. Equality
 * matches records by IMEI and date, by serial and check number and date, or by transaction ID.
 */
package com.teltario.newaa.aa.inventory;

import java.text.SimpleDateFormat;
import java.util.Date;

public class InventoryProduct implements Comparable<InventoryProduct> {

    private Boolean mExpand;
    private String mPoint;
    private String mName;
    private String mModel;
    private String mSpec;
    private String mDate;
    private String mImeiNumber;
    private String mSn;
    private String mCn;
    private String mNote;
    private String mActivateDate;
    private String mIsMobile;
    private String mTxId;
    private String mHqDate;
    private int mStatus;

    public InventoryProduct(String model, String spec, String imei, String sn, String cn, String isMobile, String activateDate, String date, String hqDate, String note, String txId, int status) {
        mModel = model;
        mSpec = spec;
        mImeiNumber = imei;
        mSn = sn;
        mCn = cn;
        mActivateDate = activateDate;
        mNote = note;
        mDate = date;
        // Every record starts collapsed; only setExpand changes this.
        mExpand = false;
        mIsMobile = isMobile;
        mTxId = txId;
        mHqDate = hqDate;
        mStatus = status;
    }

    private boolean isDigit(String target) {
        return target.matches("\\d+");
    }

    public String getModel() {
        return mModel;
    }

    public String getSpec() {
        return mSpec;
    }

    public String getName() {
        return mName;
    }

    public String getImei() {
        return mImeiNumber;
    }

    public String getDate() {
        return mDate;
    }

    /**
     * Parses the date text with the pattern yyyy/MM/dd HH:mm:ss in the default time zone, building
     * a new formatter on each call. A null or unparseable date yields null instead of an
     * exception.
     */
    public Date getDateTime() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date result = null;
        try {
            result = df.parse(getDate());
        } catch (Exception e) {
            result = null;
        }

        return result;
    }

    public String getPoint() {
        return mPoint;
    }

    public boolean getExpand() {
        return mExpand;
    }

    public void setExpand(boolean status) {
        mExpand = status;
    }

    public String getSn() {
        return mSn;
    }

    public String getCn() {
        return mCn;
    }

    public String getNote() {
        return mNote;
    }

    public String getActivateDate() {
        return mActivateDate;
    }

    public String getTxId() {
        return mTxId;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getIsMobile() {
        return mIsMobile;
    }

    public String getHqDate() {
        return mHqDate;
    }

    @Override
    public int compareTo(InventoryProduct inventoryProduct) {
        // The arguments are reversed so that sorting puts the newest first: a record with a later
        // time compares below one with an earlier time. Records whose date fails to parse sort
        // after all dated records and count as equal to each other.
        Date thisDate = getDateTime();
        Date otherDate = inventoryProduct.getDateTime();
        if (thisDate == null) {
            return otherDate == null ? 0 : 1;
        }
        if (otherDate == null) {
            return -1;
        }
        return otherDate.compareTo(thisDate);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof InventoryProduct))
            return false;

        InventoryProduct newInventoryProduct = (InventoryProduct) obj;

        // The rules are tried in order: a non-empty IMEI with the same date, then a non-empty
        // serial with the same check number and date, then equal transaction IDs. Any one of them
        // is enough. These fields are dereferenced directly, so they are expected to be non-null.
        if (mImeiNumber.length() > 0 && mImeiNumber.equals(newInventoryProduct.getImei()) && mDate.equals(newInventoryProduct.getDate())) {
            return true;
        } else if (mSn.length() > 0 && mSn.equals(newInventoryProduct.getSn()) && mCn.equals(newInventoryProduct.getCn()) && mDate.equals(newInventoryProduct.getDate())) {
            return true;
        } else if (mTxId.equals(newInventoryProduct.getTxId())) {
            return true;
        }
        return false;
    }
}
