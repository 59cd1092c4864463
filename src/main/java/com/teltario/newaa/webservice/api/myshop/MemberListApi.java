/*
 * Fetches the member list of one company with a GET request filtered by a type value, and keeps
 * the returned list for getData. start calls run once and turns a false result into a plain
 * Exception. run reads the session tokens, sends the type as a URL parameter and, on a 200 result,
 * unwraps the list from the response envelope. getData returns null until a run has succeeded.
 */
package com.teltario.newaa.webservice.api.myshop;

import android.content.Context;

import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.api.JsonFormatApi;
import com.teltario.newaa.webservice.item.ApiResult;
import com.teltario.newaa.webservice.item.ResponseBody;
import com.teltario.newaa.webservice.item.companyinfo.MemberItem;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;

public class MemberListApi extends JsonFormatApi {

    private Context mContext;
    private Preference mPreference;
    private String apiUrl;
    private boolean mIsSuccess;
    List<MemberItem> mMemberItems;
    String mType;

    public MemberListApi(Context context, String companyNo, String type) {
        mContext = context;
        mPreference = new Preference(mContext);
        apiUrl = Util.PORTAL.PORTAL_URL + "company" + "/" + companyNo + "/user" ;
        mIsSuccess = false;
        mType = type;
    }

    @Override
    public Object getData() {
        return mMemberItems;
    }

    @Override
    public boolean run() throws Exception {
        boolean ret = false;
        try {

            // The anonymous TypeToken subclass keeps the full generic type
            // ResponseBody<List<MemberItem>>, which a plain class literal would lose to erasure,
            // so the response can be parsed into the nested list.
            Type type = new TypeToken<ResponseBody<List<MemberItem>>>() {
            }.getType();

            ApiResult apiResult = handleHttpStatus(mContext,
                    callGetApi(apiUrl, getRequestHeaderParams(Preference.getSessionToken(), Preference.getNewSessionToken()),getRequestUrlParams(), type));

            if (apiResult != null && apiResult.getStatusCode() == HttpURLConnection.HTTP_OK) {

                ResponseBody<List<MemberItem>> responseBody = (ResponseBody<List<MemberItem>>) apiResult.getResult();
                mMemberItems = responseBody.getDataSets();
                ret = true;
            }

        } catch (UnknownHostException e) {

            // An unknown host is only logged, so run returns false and start reports it as a
            // generic Exception; every other throwable is rethrown unchanged.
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

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", mType);

        return params;

    }

}
