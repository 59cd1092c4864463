/*
 * Sends a POST to the bonus/program/point endpoint for one program id and keeps the returned
 * ProgramItem for getData. start calls run and throws a plain Exception when run returns false.
 * run sends the session tokens as headers, no body parameters and the ProgramItem type token. It
 * stores the result only when the status is HTTP 200. An unresolvable host sets data_type to 1 and
 * run returns false.
 */
package com.teltario.newaa.webservice.api.bonus;

import android.content.Context;

import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.api.JsonFormatApi;
import com.teltario.newaa.webservice.item.ApiResult;
import com.teltario.newaa.webservice.item.bonus.ProgramItem;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.HashMap;

public class ProgramPointPostApi extends JsonFormatApi{

    private String apiUrl;
    /**
     * Starts as an empty ProgramItem, so getData returns a non-null default before run has
     * succeeded.
     */
    private ProgramItem mProgramItem = new ProgramItem();
    private Context mContext;
    private int mProgramId;

    public ProgramPointPostApi(Context context,int programId)
    {
        mContext = context;
        mProgramId = programId;
        // The id goes into the query string; for example, programId 42 gives PORTAL_URL +
        // "bonus/program/point?programId=42".
        apiUrl = Util.PORTAL.PORTAL_URL + "bonus/program/point?programId="+mProgramId;
    }


    @Override
    public Object getData() {

        return mProgramItem;
    }

    @Override
    public boolean run() throws Exception {

        ApiResult apiResult = null;

        try {
            Type listType = new TypeToken<ProgramItem>() {}.getType();
            // null is passed where the GET calls pass URL parameters, because the id already
            // travels in apiUrl.
            apiResult = handleHttpStatus(mContext,callPostApi(apiUrl,getRequestHeaderParams(Preference.getSessionToken(), Preference.getNewSessionToken()),null,listType));
            // 0: data came from the network
            data_type= 0;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            // 1: network unreachable
            data_type= 1;
            if ((null!=apiResult)&&(apiResult.getStatusCode() == HttpURLConnection.HTTP_OK)){

                Type listType = new TypeToken<ProgramItem>() {}.getType();
                mProgramItem = (ProgramItem)apiResult.getResult();
                return (apiResult.getStatusCode() == HttpURLConnection.HTTP_OK);

            }
            else return false;
        }


        if ((null!=apiResult)&&(apiResult.getStatusCode() == HttpURLConnection.HTTP_OK)){
            // This cast throws ClassCastException if the result is not a ProgramItem.
            mProgramItem = (ProgramItem)apiResult.getResult();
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
            throw new Exception();
        }

    }

    private HashMap<String, String> getRequestUrlParams() {

        HashMap<String, String> params = new HashMap<String, String>();
        return params;
    }
}
