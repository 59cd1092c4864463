/*
 * Loads the list of redeemable prizes from the portal with a GET request carrying isEcash set to
 * "false". run wraps the call in handleHttpStatus, unpacks the data sets from the ResponseBody on
 * status 200 and keeps them for getData; start throws when run returns false.
 */
package com.teltario.newaa.webservice.api.redeem;

import android.content.Context;
import android.util.Log;

import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.api.JsonFormatApi;
import com.teltario.newaa.webservice.item.ApiResult;
import com.teltario.newaa.webservice.item.ResponseBody;
import com.teltario.newaa.webservice.item.redeem.Prize;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;

public class PrizeListApi extends JsonFormatApi {

    private String apiUrl = Util.PORTAL.PORTAL_URL + "program/redeem/prize";
    /**
     * Stays null until a 200 response with a non-null body arrives, so getData can return null.
     */
    private List<Prize> mPrizeList;
    private ResponseBody<List<Prize>> mPrizeResponse;
    private Context mContext;
    private Preference mPreference;

    public PrizeListApi(Context context) {
        mContext = context;
        mPreference = new Preference(mContext);
    }

    @Override
    public Object getData() {
        return mPrizeList;
    }

    @Override
    public boolean run() throws Exception {
        ApiResult result = null;
        boolean ret = false;
        try{
            Type resultType = new TypeToken<ResponseBody<List<Prize>>>(){}.getType();
            result = handleHttpStatus(mContext, callGetApi(apiUrl, getRequestHeaderParams(Preference.getSessionToken(), Preference.getNewSessionToken()), getRequestUrlParams(), resultType));
            // Set to 0 once the call returns and to 1 when UnknownHostException is caught; in the
            // second case result is null and run returns false.
            data_type = 0;
        }catch(UnknownHostException e){
            e.printStackTrace();
            data_type = 1;
        }

        // A null result or any status other than 200 leaves mPrizeList as it was and makes run
        // return false.
        if (result != null && result.getStatusCode() == 200) {
            mPrizeResponse = (ResponseBody<List<Prize>>) result.getResult();
            Log.e("tttt", "run: "+result.getResult() );
            if(mPrizeResponse != null){
                mPrizeList = mPrizeResponse.getDataSets();
            }
            // The size is logged as 0 when the list is null, so this line cannot throw.
            Log.e("wewewew", "run: "+(mPrizeList == null ? 0 : mPrizeList.size()) );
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

        nvps.put("isEcash", "false");
        return nvps;
    }
}
