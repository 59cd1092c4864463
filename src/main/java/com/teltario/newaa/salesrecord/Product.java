/*
 * Holds one sales-record entry and normalises its fields from either a scanned code or a server
 * JSON object. The first constructor sorts a code into IMEI or serial number by whether it is all
 * digits. The JSON constructor builds the display name, converts the register and activation times
 * from GMT+08:00 into the device's zone, and replaces the name when the status code is 20 or 21.
 * getDateTime parses the converted date so that compareTo can sort entries newest first. equals
 * matches entries by transaction id, or else by IMEI or by serial plus check number together with
 * the same raw register time.
 */
package com.teltario.newaa.salesrecord;

import com.teltario.newaa.IChannelApp;
import com.teltario.newaa.R;
import com.teltario.newaa.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * mTwDate keeps the register time exactly as received, and equals compares on it; mDate holds the
 * form shown and sorted on.
 */
public class Product implements Comparable<Product> {
    private boolean mExpand;
    private String mName;
    private String mDate;
    private String mTwDate;
    private String mPoint;
    private String mImeiNumber;
    private String mSn;
    private String mCn;
    private String mActivateDate;
    private String mNote;
    private String mProduct;
    private String mStatus;
    private String mTxId;
    private String mSnStatusCode;
    private String mBrandName;
    private String mBufferyDays;

    /**
     * Builds an entry from a scanned code, with fixed placeholders: point "N/A", product "ALL",
     * buffer days "7", and empty activation date and status.
     */
    public Product(String imeisn, String cn, String registerDate, String digitTwDate, String name, String snStatusCode, String txId){
        mImeiNumber = "";
        mSn = "";
        // An all-digit code becomes the IMEI and anything else becomes the serial number, so
        // exactly one of the two ends up non-empty unless the code itself is empty. An empty code
        // fails the one-or-more-digits check and is stored as the serial number.
        if( isDigit(imeisn) ){
            mImeiNumber = imeisn;
        }else{
            mSn = imeisn;
        }

        mCn = cn;
        mNote = name;
        // The register time is only reformatted here, with no zone shift. Text that does not parse
        // leaves the display date empty.
        mDate = convertDigitTime(registerDate);
        mTwDate = digitTwDate;
        mName = name;
        mPoint = "N/A";
        mActivateDate = "";
        mProduct = "ALL";
        mExpand = false;
        mStatus = "";
        mTxId = txId;
        mSnStatusCode = snStatusCode;
        mBufferyDays = "7";

    }


    /**
     * Each field is read from the JSON by key through Util. DetailSpec is looked up again for each
     * of CPU, RAM and storage.
     */
    public Product(JSONObject jSObj) {
        mExpand = false;
        String stringCPU = Util.getStringFromJsonObj(Util.getJsonObjFromJsonObj(jSObj, "DetailSpec"), "CPU");
        String stringRAM = Util.getStringFromJsonObj(Util.getJsonObjFromJsonObj(jSObj, "DetailSpec"), "RAM");
        String stringStorage = Util.getStringFromJsonObj(Util.getJsonObjFromJsonObj(jSObj, "DetailSpec"), "STORAGE");
        mProduct = Util.getStringFromJsonObj(jSObj, "Product");
        mName = Util.getStringFromJsonObj(jSObj, "ModelName");

        // Only products whose type equals "mobile", ignoring case, get a spec suffix. For example,
        // CPU "X", RAM "8G" and an empty storage give "(X/8G/)" after the model name.
        if(mProduct.equalsIgnoreCase("mobile")) {
            String mobilePcSpec = String.format("(%s/%s/%s)", stringCPU, stringRAM, stringStorage);
            // The suffix is skipped only when all three parts are empty, giving "(//)", or all
            // three are a single space, giving "( / / )".
            if(!mobilePcSpec.equals("(//)") && !mobilePcSpec.equals("( / / )") ) {
                mName = String.format("%s%s", mName, mobilePcSpec);
            }
        }
        // The raw value goes into mTwDate for equals, and the zone-converted value goes into mDate
        // for display and sorting.
        mTwDate = Util.getStringFromJsonObj(jSObj, "RegisterDate");
        mDate = toLocalTime(Util.getStringFromJsonObj(jSObj, "RegisterDate"));
        mPoint = Util.getStringFromJsonObj(jSObj, "Point");
        mImeiNumber = Util.getStringFromJsonObj(jSObj, "IMEI");
        mSn = Util.getStringFromJsonObj(jSObj, "SerialNumber");
        mCn = Util.getStringFromJsonObj(jSObj, "CheckNo");
        mActivateDate = toLocalTime(Util.getStringFromJsonObj(jSObj, "ActivationDate"));
        mNote = Util.getStringFromJsonObj(jSObj, "Note");
        mSnStatusCode = Util.getStringFromJsonObj(jSObj, "StatusCode");
        mBufferyDays =  Util.getStringFromJsonObj(jSObj, "BufferDays");
        mTxId = Util.getStringFromJsonObj(jSObj, "TxId");
        mBrandName = Util.getStringFromJsonObj(jSObj, "BrandName");
        mStatus = Util.getStringFromJsonObj(jSObj, "Status");

        // Status codes 20 and 21 hide the model name behind the data-incorrect text. This runs
        // last, so it also overrides any spec suffix.
        if(mSnStatusCode.trim().equals("20")||mSnStatusCode.trim().equals("21")){
            mName = IChannelApp.getInstance().getResources().getString(R.string.data_incorrect);
        }
    }

    private boolean isDigit(String str) {
        // Needs at least one digit, so an empty string returns false.
        return str.matches("\\d+");
    }

    public String getName(){ return mName; }
    public String getImei() {
        return mImeiNumber;
    }
    public String getDate() {
        return mDate;
    }
    public String getTwDate() {
        return mTwDate;
    }
    /**
     * Parses the display date with seconds first, then with a two-space, minutes-only pattern.
     * Returns null when both fail, and compareTo relies on that null.
     */
    public Date getDateTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
        Date dateTime = null;

        try {
            dateTime = formatter.parse(getDate());
        } catch (Exception ex) {
            try{
                SimpleDateFormat apiFormatter = new SimpleDateFormat("yyyy/MM/dd  HH:mm", Locale.ENGLISH);
                dateTime = apiFormatter.parse(getDate());
            }catch(Exception ex2){
                Util.log(ex.toString());
            }
        }

        return dateTime;
    }

    public String getmBrandName() {
        return mBrandName;
    }

    public void setmBrandName(String mBrandName) {
        this.mBrandName = mBrandName;
    }

    public String getTxId() {
        return mTxId;
    }
    public String getPoint() {
        return mPoint;
    }
    public boolean getExpand() {
        return mExpand;
    }
    public void setExpand(boolean expand) {
        mExpand = expand;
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
    public String getProduct() {
        return mProduct;
    }
    public String getStatus() {
        return mStatus;
    }
    public String getSnStatusCode() {
        return mSnStatusCode;
    }
    public String getBufferyDays() {
        return mBufferyDays;
    }
    public void setSnStatusCode(String snStatusCode) { mSnStatusCode = snStatusCode; }
    public void setBufferyDays(String BufferyDays ) { mBufferyDays = BufferyDays; }

    @Override
    public int compareTo(Product o) {
        if(getDateTime() == null && o.getDateTime() == null){
            return 0;
        }else if(getDateTime() == null){
            return -1;
        }else if(o.getDateTime() == null){
            return 1;
        }

        return o.getDateTime().compareTo(getDateTime());
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof Product)){
            return false;
        }

        Product p = (Product) obj;
        // A non-empty transaction id that matches is enough on its own. If the ids differ, the
        // code still falls through to the identifier checks below.
        if(mTxId.length()>0){
            if(mTxId.equals(p.getTxId())){
                return true;
            }
        }

        //when TXID is not the same, compare imei or sn with time
        if(mImeiNumber.length()>0) {
            if(mImeiNumber.equals(p.getImei())) {
                // stringToDate returns null on unparseable text, and such a date matches nothing.
                Date date1 = stringToDate(mTwDate);
                Date date2 = stringToDate(p.getTwDate());
                if(date1 != null && date1.equals(date2)) {
                    return true;
                }
            }
        }
        // A serial number only matches when the check number also matches, and then the raw
        // register times must parse to the same instant.
        if(mSn.length()>0) {
            if( (mSn.equals(p.getSn()) && (mCn.equals(p.getCn())))) {
                Date date1 = stringToDate(mTwDate);
                Date date2 = stringToDate(p.getTwDate());
                if(date1 != null && date1.equals(date2)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses the same two patterns as getDateTime, but applies them to the raw register time.
     */
    private Date stringToDate(String twDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
        Date dateTime = null;
        try {
            dateTime = formatter.parse(twDate);
        } catch (Exception ex) {
            try{
                SimpleDateFormat apiFormatter = new SimpleDateFormat("yyyy/MM/dd  HH:mm", Locale.ENGLISH);
                dateTime = apiFormatter.parse(twDate);
            }catch(Exception ex2){
                Util.log(ex2.toString());
            }
        }
        return dateTime;
    }

    /**
     * Adds ":00" to any text that does not parse with seconds, turning a minutes-only time into
     * the full pattern. Text that already parses is returned unchanged.
     */
    private String adjustTimeFormat(String twDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
        try{
            formatter.parse(twDate);
        }catch (Exception ex){
            return twDate + ":00";
        }
        return twDate;
    }

    /**
     * Reads the text as GMT+08:00 and writes it in the device's default zone. For example, a
     * device on UTC turns "… 08:00:00" into "… 00:00:00". Unparseable text gives an empty string.
     */
    private String toLocalTime(String twDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat dstFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
        String dateTime = "";

        formatter.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        try {
            Date twDateValue = formatter.parse(twDate);
            dateTime = dstFormatter.format(twDateValue);
        } catch (Exception ex) {
        }

        return dateTime;
    }

    /**
     * Parsing and formatting with the same pattern and zone pads the fields to a fixed width; a
     * single-digit month comes back as two digits, for example. On failure it returns an empty
     * string.
     */
    private String convertDigitTime(String time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
        String dateTime = "";

        try {
            Date twDateValue = formatter.parse(time);
            dateTime = formatter.format(twDateValue);
        } catch (Exception ex) {
        }
        return dateTime;
    }
}
