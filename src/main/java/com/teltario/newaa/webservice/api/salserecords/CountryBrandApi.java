/*
 * Fetches the brand list for one country from the portal's country_brand endpoint with a GET
 * request and keeps the parsed response for getData. The constructor stores the country id in a
 * Country object, which becomes the query string; start wraps run and turns a false result into an
 * exception.
 */
package com.teltario.newaa.webservice.api.salserecords;

import android.content.Context;

import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.api.JsonFormatApi;
import com.teltario.newaa.webservice.item.ApiResult;
import com.teltario.newaa.webservice.item.onesvc.OneSvcResponse;
import com.teltario.newaa.webservice.item.salserecords.Country;
import com.teltario.newaa.webservice.item.salserecords.CountryBrandItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;

public class CountryBrandApi extends JsonFormatApi {

    private Country mCountry = new Country();
    private Context mContext;
    private OneSvcResponse<CountryBrandItem> mCountryBrand;
    private String apiUrl = Util.PORTAL.PORTAL_URL+"onesvc/api/user/ichannel/country_brand";

    public CountryBrandApi(Context mContext, String countryId) {
        this.mContext = mContext;
        mCountry.setCountryId(countryId);
    }

    @Override
    public Object getData() {
        return mCountryBrand;
    }

    @Override
    public boolean run() throws Exception {
        ApiResult apiResult = null;
        boolean success = false;

        try {

            Type type = new TypeToken<OneSvcResponse<CountryBrandItem>>() {}.getType();
            apiResult = handleHttpStatus(mContext,
                    callGetApi(apiUrl, getRequestHeaderParams(Preference.getSessionToken(), Preference.getNewSessionToken()), getRequestUrlParams(), type));
            // data_type 0 marks a live network result and 1 a failed host lookup. Only
            // UnknownHostException is caught, so any other exception from the call leaves run.
            data_type = 0;




        } catch (UnknownHostException e) {
            e.printStackTrace();
            data_type = 1;
        }

        if(apiResult!=null) {
            if(apiResult.getStatusCode()==200){
                mCountryBrand = (OneSvcResponse<CountryBrandItem>) apiResult.getResult();
            }
        }

        // Success needs both a result and status 200. Any other code, or a host lookup failure
        // that leaves apiResult null, returns false and does not set mCountryBrand.
        if(apiResult==null || apiResult.getStatusCode()!=200){
            success=false;
        }else{
            success=true;
        }

        return success;
    }

    @Override
    public int start() throws Exception {

        if (!run()) {
            throw new Exception();
        }
        return 0;
    }

    private HashMap<String, String> getRequestUrlParams(){
        Gson gson = new Gson();
        HashMap<String, String> Params = new HashMap<String, String>();

        try {
            // The whole Country object is serialized to JSON and URL-encoded as UTF-8 under the
            // single query key "parms". If encoding fails, the map is returned empty.
            Params.put("parms", URLEncoder.encode(gson.toJson(mCountry), "UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return Params;
    }

}
