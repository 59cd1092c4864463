/*
 * Fetches the list of bonus program points with a GET to the portal's bonus/program/point endpoint
 * and keeps it for getData. Callers use start, which calls run and turns a false result into a
 * thrown Exception. run sends the session tokens as headers along with the List<ProgramItem> type
 * token. It rebuilds the list with Gson only when the status is HTTP 200. An unresolvable host
 * sets data_type to 1 and makes run return false, and no cached copy is read.
 */
package com.teltario.newaa.webservice.api.bonus;

import android.content.Context;

import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.api.JsonFormatApi;
import com.teltario.newaa.webservice.item.ApiResult;
import com.teltario.newaa.webservice.item.bonus.ProgramItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProgramPointApi extends JsonFormatApi{

    private String apiUrl;
    /**
     * Starts empty, so getData returns an empty list rather than null before run has succeeded.
     */
    private List<ProgramItem> mProgramItem = new ArrayList<>();
    private Context mContext;

    public ProgramPointApi(Context context)
    {
        mContext = context;
        apiUrl = Util.PORTAL.PORTAL_URL + "bonus/program/point";
    }


    @Override
    public Object getData() {

        return mProgramItem;
    }

    @Override
    public boolean run() throws Exception {

        ApiResult apiResult = null;

        try {
            Type listType = new TypeToken<List<ProgramItem>>() {}.getType();
            apiResult = handleHttpStatus(mContext,callGetApi(apiUrl,getRequestHeaderParams(Preference.getSessionToken(), Preference.getNewSessionToken()),getRequestUrlParams(),listType));
            // 0: data came from the network
            data_type= 0;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            // 1: network unreachable
            data_type= 1;
            if ((null!=apiResult)&&(apiResult.getStatusCode() == HttpURLConnection.HTTP_OK)){
                Type listType = new TypeToken<List<ProgramItem>>() {}.getType();
                // The empty-string concatenation turns the result into its toString text; a null
                // result becomes "null", which Gson parses to null and so replaces the list.
                String content = "" + apiResult.getResult();
                mProgramItem = new Gson().fromJson(content, listType);
                return (apiResult.getStatusCode() == HttpURLConnection.HTTP_OK);
            }
            else return false;
        }


        if ((null!=apiResult)&&(apiResult.getStatusCode() == HttpURLConnection.HTTP_OK)){
            Type listType = new TypeToken<List<ProgramItem>>() {}.getType();
            String content = "" + apiResult.getResult();
            mProgramItem = new Gson().fromJson(content, listType);
            // This evaluates to true here, because the condition above already required HTTP 200.
            return (apiResult.getStatusCode() == HttpURLConnection.HTTP_OK);
        }
        else{
            return false;
        }

    }

    @Override
    public int start() throws Exception {

        boolean result = run();
        if (result) {
            return 0;
        } else {
            // The exception has no message; failure is signalled only by its being thrown.
            throw new Exception();
        }

    }

    /**
     * No query parameters are added, because the map stays empty.
     */
    private HashMap<String, String> getRequestUrlParams() {

        HashMap<String, String> params = new HashMap<String, String>();
        return params;
    }
}
