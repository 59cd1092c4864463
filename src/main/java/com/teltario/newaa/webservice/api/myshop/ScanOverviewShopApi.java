/*
 * Requests a shop scan overview for one company number and date range with a GET call, and keeps
 * the parsed ScanOverviewResponse for getData. The dates and number passed to the constructor are
 * copied into a ShopOverviewParameters object, serialized to JSON and URL-encoded as the only URL
 * parameter, parms. start calls run once and raises a plain Exception when run returns false. The
 * response is stored only for a non-null 200 result, so getData returns null until then.
 */
package com.teltario.newaa.webservice.api.myshop;

import android.content.Context;

import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.api.JsonFormatApi;
import com.teltario.newaa.webservice.item.ApiResult;
import com.teltario.newaa.webservice.item.myshop.ScanOverviewResponse;
import com.teltario.newaa.webservice.item.myshop.ShopOverviewParameters;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class ScanOverviewShopApi extends JsonFormatApi {

    private Context mContext;
    private Preference mPreference;
    private String apiUrl;
    ScanOverviewResponse mScanOverviewResponse;
    /**
     * Sent as the companyNo field of the request parameters.
     */
    String mCountryNo;
    String mStartDate;
    String mEndDate;

    public ScanOverviewShopApi(Context context, String countryNo, String startDate,String endDate) {
        mContext = context;
        mPreference = new Preference(mContext);
        apiUrl = Util.PORTAL.PORTAL_URL + "onesvc/api/user/ichannel" + "/" + "shop_scan_overview";
        mCountryNo = countryNo;
        mStartDate = startDate;
        mEndDate = endDate;

    }

    @Override
    public Object getData() {
        return mScanOverviewResponse;
    }

    @Override
    public boolean run() throws Exception {
        boolean ret = false;
        try {

            Type type = new TypeToken<ScanOverviewResponse>() {
            }.getType();

            ApiResult apiResult = handleHttpStatus(mContext,
                    callGetApi(apiUrl, getRequestHeaderParams(Preference.getSessionToken(), Preference.getNewSessionToken()),getRequestUrlParams(), type));

            if (apiResult != null && apiResult.getStatusCode() == HttpURLConnection.HTTP_OK) {
                mScanOverviewResponse = (ScanOverviewResponse) apiResult.getResult();
                ret = true;
            }

        } catch (UnknownHostException e) {

            // An unknown host is logged and swallowed, so run returns false and start throws a
            // generic Exception; any other throwable is rethrown.
            e.printStackTrace();
        } catch (Throwable e) {
            throw e;
        }

        return ret;
    }


    @Override
    public int start() throws Exception {
        int ret = 0;
        boolean bReturn = this.run();

        if (!bReturn) {
            throw new Exception();
        }
        return ret;

    }

    private HashMap<String, String> getRequestUrlParams() {

        HashMap<String, String> Params = new HashMap<String, String>();
        ShopOverviewParameters parms = new ShopOverviewParameters();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

        Calendar c = Calendar.getInstance();


        // First and last day of the current month, replaced below by the given dates
        Calendar firstDay = Calendar.getInstance();
        firstDay.add(Calendar.MONTH, 0);
        firstDay.set(Calendar.DAY_OF_MONTH, 1);
        parms.setStartDate(sdf.format(firstDay.getTime()));


        Calendar lastDay = Calendar.getInstance();
        // Day 0 after adding a month relies on Calendar's lenient rollover: from the 15th of month
        // 3, the add lands on the 15th of month 4, and day 0 there resolves to the last day of
        // month 3.
        lastDay.add(Calendar.MONTH, 1);
        lastDay.set(Calendar.DAY_OF_MONTH, 0);
        parms.setEndDate(sdf.format(lastDay.getTime()));

        parms.setCompanyNo(mCountryNo);

        parms.setStartDate(mStartDate);
        parms.setEndDate(mEndDate);

        try {
            // All fields travel as one URL-encoded JSON string under the key parms. On an encoding
            // failure the error is only logged, and the map goes out without that key.
            String encodedParams = URLEncoder.encode(new Gson().toJson(parms), "UTF-8");

            Params.put("parms", encodedParams);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return Params;

    }

}
