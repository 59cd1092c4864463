/*
 * Updates or deletes a company member with one PUT request whose JSON body is the member item and
 * whose isDel URL parameter picks the action. start calls run, which sends the body and the
 * parameter with the session tokens as headers. run sets mIsSuccess only for a non-null 200
 * result, and getData then returns that flag. Unlike the list and overview calls, an unknown host
 * is rethrown here rather than swallowed.
 */
package com.teltario.newaa.webservice.api.myshop;

import android.content.Context;

import com.teltario.newaa.ErrorStateCodeException;
import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.api.JsonFormatApi;
import com.teltario.newaa.webservice.item.ApiResult;
import com.teltario.newaa.webservice.item.companyinfo.MemberItem;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.HashMap;

public class MemberManagementApi extends JsonFormatApi {

    private Context mContext;
    private Preference mPreference;
    private String apiUrl;
    MemberItem mMemberItem;
    boolean mIsDelete;
    /**
     * Not set in the constructor, so it starts at Java's default of false and stays false unless a
     * run succeeds.
     */
    private boolean mIsSuccess;

    public MemberManagementApi(Context context, MemberItem mMemberItem, boolean isDelete) {
        mContext = context;
        mPreference = new Preference(mContext);
        apiUrl = Util.PORTAL.PORTAL_URL + "company/user";
        this.mMemberItem = mMemberItem;
        this.mIsDelete = isDelete;
    }

    @Override
    public Object getData() {
        return mIsSuccess;
    }

    @Override
    public boolean run() throws Exception {
        boolean ret = false;

        // Every catch below rethrows what it caught, so callers see the original failure. The
        // first three catches print the stack trace first, while other Throwables pass through
        // unprinted.
        try {
            ApiResult apiResult = handleHttpStatus(mContext, callPutApi(apiUrl, getRequestHeaderParams(Preference.getSessionToken(), Preference.getNewSessionToken()), getRequestBody(), getRequestUrlParams(), Object.class));
            if (apiResult != null && apiResult.getStatusCode() == HttpURLConnection.HTTP_OK) {
                ret = true;
                mIsSuccess = true;
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
            throw e;
        } catch (ErrorStateCodeException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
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
        // String.valueOf renders the flag as "true" or "false", so the request carries isDel=true
        // for a delete and isDel=false otherwise.
        params.put("isDel", String.valueOf(mIsDelete));
        return params;
    }

    public String getRequestBody() {
        String memberEditInfoBody = new Gson().toJson(mMemberItem);
        Util.log("MemberEditApi request:" + memberEditInfoBody);
        return memberEditInfoBody.toString();
    }

}
