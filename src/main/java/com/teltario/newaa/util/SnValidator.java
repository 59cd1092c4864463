/*
 * Sorts scanned barcode strings into a brand, a serial number (SN) and an optional 4-char CN, and
 * returns them as a ScanResult. The ASUS camera check runs first and gathers SN and CN from across
 * the whole list. Other brands are matched one string at a time by length and pattern rules.
 * Results pass through the static fields mSnValue, mCnValue and mBrandType, which each entry point
 * clears before use. Auto-detection accepts only brands stored by setupAvailableSupportBrand, so
 * that list must be set first or only ASUS can match.
 */
package com.teltario.newaa.util;

import android.util.Log;

import com.teltario.newaa.scanbarcode.ScanResult;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class SnValidator {

    static final String TAG = "SnValidator";


    private static String mSnValue;
    private static String mCnValue;

    private static String mBrandType;

    /**
     * Prefix of ASUS QR codes; it is stripped to leave the bare SN.
     */
    public static String mQrCodeURL = "https://scan.vendor.example/";

    /**
     * Brands allowed for auto-detection; empty until setupAvailableSupportBrand runs.
     */
    private static String[] countryBrandList = new String[0];

    //case specific brand detect

    public static ScanResult baseOnBrandTypeToValidateSn(String brandType, List<String> barcodeContentList){

        return validateSpecificBrandSn(brandType, barcodeContentList);
    }

    public static ScanResult autoScanToValidateSupportBrand(List<String> barcodeContentList){
        mSnValue = null;
        mCnValue = null;
        mBrandType = null;

        // On failure this may have set SN or CN partway; the branch below overwrites both with "".
        if(validateAsusSnForCamera(barcodeContentList)){
            mBrandType = SUPPORT_BRAND.ASUS;
        }else {

            mSnValue = "";
            mCnValue = "";
            mBrandType = SUPPORT_BRAND.NOT_SUPPORT;
            for (String barcodeContent : barcodeContentList) {

                String brandType = autoDetectSnBrand(barcodeContent);

                switch (brandType) {
                    case SUPPORT_BRAND.MS:
                        mSnValue = barcodeContent;
                        mCnValue = "";
                        mBrandType = SUPPORT_BRAND.MS;
                        break;

                    case SUPPORT_BRAND.AMD:
                        mSnValue = barcodeContent;
                        mCnValue = "";
                        mBrandType = SUPPORT_BRAND.AMD;
                        break;

                    case SUPPORT_BRAND.ADT:
                        mSnValue = barcodeContent;
                        mCnValue = "";
                        mBrandType = SUPPORT_BRAND.ADT;
                        break;
                    case SUPPORT_BRAND.NOT_SUPPORT:
                        mSnValue = "";
                        mCnValue = "";
                        mBrandType = SUPPORT_BRAND.NOT_SUPPORT;
                        break;

                }
                // the first supported brand wins, so the trailing "****" placeholder cannot undo it
                if (!SUPPORT_BRAND.NOT_SUPPORT.equals(brandType)) break;

            }
        }
        // Each flag is true only for a non-empty value, so an ASUS SN read from a QR URL reports
        // no CN. mSnValue is non-null here: the ASUS branch requires it, and the other branch sets
        // "".
        return new ScanResult(mSnValue, mCnValue, mBrandType,!mSnValue.isEmpty(),!mCnValue.isEmpty());


    }


    private static ScanResult validateSpecificBrandSn(String brandType, List<String> barcodeContentList){
        boolean valid;
        mSnValue = null;
        mCnValue = null;
        mBrandType = null;

        // A null brandType throws here. Unlike auto-scan, this path does not check
        // countryBrandList.
        if(brandType.equals(SUPPORT_BRAND.ASUS)){

            if (validateAsusSnForCamera(barcodeContentList)) {
                mBrandType = SUPPORT_BRAND.ASUS;
            } else {
                mSnValue =  "";
                mCnValue =  "";
                mBrandType = SUPPORT_BRAND.NOT_SUPPORT;
            }

        }else {

            mSnValue = "";
            mCnValue = "";
            mBrandType = SUPPORT_BRAND.NOT_SUPPORT;
            for (String barcodeContent : barcodeContentList) {
                // AUTO and any unknown brand always fail this check, so the result is NOT_SUPPORT.
                valid = validateBrandSn(brandType, barcodeContent);

                if (valid) {
                    mSnValue = barcodeContent;
                    mCnValue = "";
                    mBrandType = brandType;
                    break;
                } else {
                    mSnValue = "";
                    mCnValue = "";
                    mBrandType = SUPPORT_BRAND.NOT_SUPPORT;
                }
            }
        }

        return new ScanResult(mSnValue, mCnValue, mBrandType,!mSnValue.isEmpty(),!mCnValue.isEmpty());
    }


    // for camera, detect SN and CN
    private static boolean validateAsusSnForCamera(List<String> results){

        //results = "XXXXX,1234"
        for(String result : results) {
            // Limit 2 keeps any later commas in the CN part, so "A,B,C" splits into "A" and "B,C",
            // and "B,C" then fails the length-4 test.
            String[] in_arr = result.split(",", 2);
            if (in_arr.length == 2) {
                if (Util.isValidSerialNo(in_arr[0]) && in_arr[1].length() == 4) {
                    mSnValue = in_arr[0];
                    mCnValue = in_arr[1];
                }
                // A paired entry never reaches the single-value checks below, even when it fails
                // validation.
                continue;
            }
            //results = "xxxxxxxxxx"
            if (result.contains(mQrCodeURL)) {
                // strip the QR code URL prefix to get the SN
                result = result.replace(mQrCodeURL, "");

                if (Util.isValidSerialNo(result)) {
                    mSnValue = result;
                    mCnValue = "";

                } else {
                    // A later QR entry with an invalid SN clears any SN found earlier and also
                    // blanks the CN.
                    mSnValue = null;
                    mCnValue = "";
                }

            } else if (Util.isValidSerialNo(result)) {
                mSnValue = result;

            } else if (result.length() == 4 && (mCnValue == null || mCnValue.isEmpty() || !"****".equals(result))) {
                // "****" stands in for a CN that was not scanned; it never replaces a scanned one
                mCnValue = result;

            } else {
                Log.e(TAG, "detectSnCn: Not yet to finish detect ");
            }
        }
        // Later entries override earlier ones, so the last matching SN and CN win. Both must be
        // non-null, so a "" CN from a QR code counts as found.
        return (mSnValue != null && mCnValue != null);
    }

    /**
     * Checks run in the order ASUS, MS, AMD, ADT. A 12-char value with a 4-char cnval and a letter
     * as third char matches ASUS before ADT. Returns null when none match, and no country filter
     * applies.
     */
    public static String getSnBrandId(String snval, String cnval) {
        String brandId = null;

        if (validateAsusSn(snval, cnval)) {
            brandId = SUPPORT_BRAND.ASUS;
        } else if (validateMicrosoftSn(snval)) {
            brandId = SUPPORT_BRAND.MS;
        } else if (validateAmdSn(snval)) {
            brandId = SUPPORT_BRAND.AMD;
        } else if (validateAdataSn(snval)) {
            brandId = SUPPORT_BRAND.ADT;
        }

        return brandId;
    }

    public static boolean validateBrandSn(String brandId, String snval){
        boolean snOK = false;

        // A null brandId throws here; ASUS and AUTO have no case and give false.
        switch(brandId){
            case SUPPORT_BRAND.MS:
                snOK = validateMicrosoftSn(snval);
                break;
            case SUPPORT_BRAND.AMD:
                snOK = validateAmdSn(snval);
                break;
            case SUPPORT_BRAND.ADT:
                snOK = validateAdataSn(snval);
                break;
        }

        return snOK;
    }

    public static void setupAvailableSupportBrand(List<String> brandIdList){

        // The list is copied, so later changes to brandIdList do not affect detection.
        countryBrandList = new String[brandIdList.size()];

        for (int i = 0; i < brandIdList.size(); i++) {
            countryBrandList[i] = brandIdList.get(i);
        }

    }

    public static List<String> getAvailableSupportBrand(){
        // A fixed-size view backed by the array: set writes through, while add or remove throws.
        return Arrays.asList(countryBrandList);
    }

    public static boolean countrySupportBrands(String brandId){

        for(String support : countryBrandList){
            // A null entry in the list throws here.
            if(support.equals(brandId)){
                return true;
            }
        }

        return false;
    }


    public static boolean appAvailableSupportBrands(String brandId){
        boolean snOK;

        // A fixed app-wide set that includes AUTO; unlike countrySupportBrands, it ignores the
        // country list.
        switch(brandId){
            case SUPPORT_BRAND.MS:
            case SUPPORT_BRAND.AMD:
            case SUPPORT_BRAND.ADT:
            case SUPPORT_BRAND.ASUS:
            case SUPPORT_BRAND.AUTO:
                snOK = true;
            break;

            default:
                snOK = false;
                break;


        }

        return snOK;
    }

    public static String autoDetectSnBrand(String snval){

        // The length rules do not overlap (MS 14, AMD 10 or 13, ADT 12), so at most one brand can
        // match a value. A match is still rejected when that brand is not in countryBrandList.
        if (validateMicrosoftSn(snval) && countrySupportBrands(SUPPORT_BRAND.MS)) {
            return SUPPORT_BRAND.MS;
        } else if (validateAmdSn(snval) && countrySupportBrands(SUPPORT_BRAND.AMD)) {
                return SUPPORT_BRAND.AMD;


        } else if (validateAdataSn(snval) && countrySupportBrands(SUPPORT_BRAND.ADT)) {
                return SUPPORT_BRAND.ADT;

        }else {
                Log.e("TAG", "autoDetectSN: Not Support");
        }

        return  SUPPORT_BRAND.NOT_SUPPORT;
    }



    public static class SUPPORT_BRAND {
        public static final String ASUS = "ASUS";
        public static final String AMD = "AMD";
        public static final String MS = "MS";
        public static final String ADT = "ADT";
        public static final String AUTO = "AUTO";
        public static final String NOT_SUPPORT = "NOT_SUPPORT";
    }





    /* True if SN OK */
    public static boolean validateAsusSn(String snval, String cnval){
        // Example: "12A345678901" with CN "1234" passes if the Util checks accept it: length 12, a
        // letter present, and 'A' as the third char. A null cnval throws.
        if(Util.isalnum(snval) && Util.isContainAlpha(snval) &&
                (snval.length() == 15 || snval.length() == 12) && cnval.length() == 4){
            if(isAlphabet(snval.charAt(2))){
                return true;
            }else{
                return false;
            }
        }

        return false;
    }

    public static boolean validateMicrosoftSn(String snval){
        // Needs exactly 14 chars that also pass Util.isdigit.
        if(snval.length() == 14 && Util.isdigit(snval))
            return true;
        else
            return false;
    }

    public static boolean validateAmdSn(String snval){
        // Only the length is checked, so "ABCDEFGHIJ" (10 chars) passes.
        if(snval.length() == 10 || snval.length() == 13)
            return true;
        else
            return false;
    }

    public static boolean validateAdataSn(String snval){
        // This early return also keeps the charAt calls below in range.
        if(snval.length() != 12){
            return false;
        }
        String char_1 = String.valueOf(snval.charAt(0));  // should be digit
        char char_2 = snval.charAt(1);  // should be alphabet
        String char_3 = String.valueOf(snval.charAt(2));  // should be digit

        // Example: "1A2345678901" passes if Util.isdigit accepts "1" and "2".
        if(snval.length() == 12 && Util.isdigit(char_1) && isAlphabet(char_2) && Util.isdigit(char_3)){
            return true;
        }else{
            return false;
        }
    }

    public static boolean isAlphabet(char character){
        String input = String.valueOf(character);
        final String PATTERN = "[a-zA-Z]";

        // matches must cover the whole string, so only one ASCII letter passes; 'é' and '1' give
        // false.
        return input.matches(PATTERN);
    }
}
