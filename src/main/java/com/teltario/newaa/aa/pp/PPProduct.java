/*
 * Holds one PP product record as plain strings plus a UI expand flag and an integer status, all
 * set once in the constructor. Sorting goes through compareTo, which parses the registration date
 * on every call through getDateTime and orders newest first. Equality matches records by IMEI plus
 * date, by serial and customize number plus date, or by transaction id alone.
 */
package com.teltario.newaa.aa.pp;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PPProduct implements Comparable<PPProduct>{
    private String mModel;
    private String mSpec;
    private String mName;
    private String mPoint;
    private String mImeiNumber;
    private String mSn;
    private String mCn;
    private String mNote;
    private String mDate;
    private String mActivateDate;
    private String mTxId;
    private String mIsMobile;
    private String mHqDate;
    /**
     * View state for whether this item is shown expanded; starts false and changes only through
     * setExpand.
     */
    private Boolean mExpand;
    private int mStatus;

    public PPProduct(String model, String spec, String imei, String serial, String customizeSn,
                     String isMobile, String activateDate, String registerDate, String hqDate,
                     String note, String txId, int status){
        mModel = model;
        mSpec = spec;
        mImeiNumber = imei;
        mSn = serial;
        mCn = customizeSn;
        mActivateDate = activateDate;
        mNote = note;
        mDate = registerDate;
        mExpand = false;
        mIsMobile = isMobile;
        mTxId = txId;
        mHqDate = hqDate;
        mStatus = status;
    }

    private boolean isDigit(String strNum) {
        return strNum.matches("\\d+");
    }

    public String getModel(){
        return mModel;
    }

    public String getSpec(){
        return mSpec;
    }

    public String getName(){
        return mName;
    }

    public String getImei(){
        return mImeiNumber;
    }

    public String getDate(){
        return mDate;
    }

    public Date getDateTime(){
        Date date = null;
        // The date must match this exact pattern; any parse failure, including a null date string,
        // is swallowed and yields null.
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        try {
            date = df.parse(getDate());
        } catch (Exception e) {}
        return date;
    }

    public String getPoint(){
        return mPoint;
    }

    public boolean getExpand(){ return mExpand; }

    public void setExpand(boolean expand){
        mExpand = expand;
    }

    public String getSn(){
        return mSn;
    }

    public String getCn(){
        return mCn;
    }

    public String getNote(){
        return mNote;
    }

    public String getActivateDate(){
        return mActivateDate;
    }

    public String getTxId(){
        return mTxId;
    }

    public int getStatus() { return mStatus; }

    public String getIsMobile(){
        return mIsMobile;
    }

    public String getHqDate(){
        return mHqDate;
    }

    // Newest registration date first
    @Override
    public int compareTo(PPProduct o) {
        // Items with an unparsable date sort after all items with a parsable date and compare as
        // equal among themselves.
        if(this.getDateTime() != null && o.getDateTime() != null){
            // Arguments are swapped so a later time gives a negative result and comes first.
            return o.getDateTime().compareTo(this.getDateTime());
        }else {
            // Example: this unparsable and o parsed gives 1 - 0 = 1, so this sorts after o; both
            // unparsable gives 1 - 1 = 0.
            return (this.getDateTime() == null ? 1 : 0) - (o.getDateTime() == null ? 1 : 0);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PPProduct)) {
            return false;
        } else {
            PPProduct product = (PPProduct) obj;

            // The IMEI rule applies only when this record has a non-empty IMEI, and the
            // registration date must match too.
            if ((mImeiNumber.length() > 0) && mImeiNumber.equals(product.getImei())
                && mDate.equals(product.getDate())) {
                return true;
            } else if ((mSn.length() > 0) && mSn.equals(product.getSn()) && mCn.equals(product.getCn())
                && mDate.equals(product.getDate())) {
                return true;
            } else if (mTxId.equals(product.getTxId())) {
                return true;
            } else {
                return false;
            }
        }
    }
}
