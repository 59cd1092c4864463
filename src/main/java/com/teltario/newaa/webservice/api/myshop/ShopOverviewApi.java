/*
 * Fetches the shop overview for the company number stored in Preference over the current calendar
 * month, and keeps the parsed ShopOverviewResponse for getData. The constructor takes no dates:
 * getRequestUrlParams computes the month's first and last day itself, reads the company number
 * from Preference, and sends all three as one URL-encoded JSON parms value. start calls run once
 * and throws a plain Exception when it returns false. getData is null until a 200 result arrives.
 */
package com.teltario.newaa.webservice.api.myshop;

import android.content.Context;

import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.api.JsonFormatApi;
import com.teltario.newaa.webservice.item.ApiResult;
import com.teltario.newaa.webservice.item.myshop.ShopOverviewParameters;
import com.teltario.newaa.webservice.item.myshop.ShopOverviewResponse;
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

public class ShopOverviewApi extends JsonFormatApi {

    private Context mContext;
    private Preference mPreference;
    private String apiUrl;
    ShopOverviewResponse mShopOverviewResponse;

    public ShopOverviewApi(Context context) {
        mContext = context;
        mPreference = new Preference(mContext);
        apiUrl = Util.PORTAL.PORTAL_URL + "onesvc/api/user/ichannel" + "/" + "shop_overview" ;
    }

    @Override
    public Object getData() {
        return mShopOverviewResponse;
    }

    @Override
    public boolean run() throws Exception {
        boolean ret = false;
        try {

            Type type = new TypeToken<ShopOverviewResponse>() {
            }.getType();

            ApiResult apiResult = handleHttpStatus(mContext,
                    callGetApi(apiUrl, getRequestHeaderParams(Preference.getSessionToken(), Preference.getNewSessionToken()),getRequestUrlParams(), type));

            if (apiResult != null && apiResult.getStatusCode() == HttpURLConnection.HTTP_OK) {
                mShopOverviewResponse = (ShopOverviewResponse) apiResult.getResult();
                ret = true;
            }

        } catch (UnknownHostException e) {

            // An unknown host is logged and swallowed, so run returns false; anything else is
            // rethrown.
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


        // First and last day of the current month
        Calendar firstDay = Calendar.getInstance();
        firstDay.add(Calendar.MONTH, 0);
        // Adding zero months leaves the date unchanged, so this yields day 1 of the current month.
        firstDay.set(Calendar.DAY_OF_MONTH, 1);
        parms.setStartDate(sdf.format(firstDay.getTime()));


        Calendar lastDay = Calendar.getInstance();
        lastDay.add(Calendar.MONTH, 1);
        // Day 0 of the next month rolls back to the last day of this month; for example, from the
        // 15th of a 31-day month 3, the add gives the 15th of month 4, and day 0 resolves to the
        // 31st of month 3.
        lastDay.set(Calendar.DAY_OF_MONTH, 0);
        parms.setEndDate(sdf.format(lastDay.getTime()));

        // The company number comes from the stored Preference value, not from the caller.
        parms.setCompanyNo(String.valueOf(Preference.getCompanyNo()));

        try {
            String encodedParams = URLEncoder.encode(new Gson().toJson(parms), "UTF-8");

            Params.put("parms", encodedParams);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return Params;

    }

}
