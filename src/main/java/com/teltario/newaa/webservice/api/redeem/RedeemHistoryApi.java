/*
 * Fetches the user's redemption history between two dates from the portal. run sends a GET with
 * startDate, endDate and isEcash=false, unwraps the ResponseBody data sets on status 200 and keeps
 * them as the list returned by getData; start turns a false result into an exception. The list
 * starts empty, so getData does not return null when the call fails.
 */
package com.teltario.newaa.webservice.api.redeem;

import android.content.Context;
import android.util.Log;

import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.api.JsonFormatApi;
import com.teltario.newaa.webservice.item.ApiResult;
import com.teltario.newaa.webservice.item.ResponseBody;
import com.teltario.newaa.webservice.item.redeem.RedeemPrize;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RedeemHistoryApi extends JsonFormatApi {

    private String apiUrl = Util.PORTAL.PORTAL_URL + "program/redeem";
    /**
     * Never null: it starts empty and is only replaced by a non-null list, which keeps the size
     * log in run from throwing.
     */
    private List<RedeemPrize> mRedeemList = new ArrayList<>();
    private ResponseBody<List<RedeemPrize>> mRedeemListResponse;
    private Context mContext;
    private Preference mPreference;
    private String mStartDate;
    private String mEndDate;

    public RedeemHistoryApi(Context context, String start_date, String end_date) {
        mContext = context;
        mPreference = new Preference(mContext);
        // The dates are stored as given and sent unchanged as the startDate and endDate
        // parameters.
        mStartDate = start_date;
        mEndDate = end_date;
    }

    @Override
    public Object getData() {
        return mRedeemList;
    }

    @Override
    public boolean run() throws Exception {
        ApiResult result = null;
        boolean ret = false;
        try{
            Type resultType = new TypeToken<ResponseBody<List<RedeemPrize>>>(){}.getType();
            result = handleHttpStatus(mContext, callGetApi(apiUrl, getRequestHeaderParams(Preference.getSessionToken(), Preference.getNewSessionToken()), getRequestUrlParams(), resultType));
            // 0 after the call returns, 1 when the host cannot be resolved; in that case result is
            // null, the list keeps its previous contents and run returns false.
            data_type = 0;
        }catch(UnknownHostException e){
            e.printStackTrace();
            data_type = 1;
        }

        // A null result or a status other than 200 leaves the list as it was and makes run return
        // false.
        if (result != null && result.getStatusCode() == 200) {
            mRedeemListResponse = (ResponseBody<List<RedeemPrize>>) result.getResult();
            Log.e("tttt", "run: "+result.getResult() );
            if(mRedeemListResponse != null){
                // getDataSets may return null; an empty list is used then so the size log on
                // the next line does not throw.
                List<RedeemPrize> dataSets = mRedeemListResponse.getDataSets();
                mRedeemList = dataSets != null ? dataSets : new ArrayList<RedeemPrize>();
            }
            Log.e("wewewew", "run: "+mRedeemList.size() );
            ret = (result.getStatusCode() == 200 ? true : false);
        }
        return ret;
    }

    @Override
    public int start() throws Exception {
        if (!run()) {
            throw new Exception();
        }
        return 0;
    }

    private HashMap<String, String> getRequestUrlParams(){
        HashMap<String, String> nvps = new HashMap<>();

        nvps.put("startDate", mStartDate);
        nvps.put("endDate", mEndDate);
        nvps.put("isEcash", "false");
        return nvps;
    }
}
