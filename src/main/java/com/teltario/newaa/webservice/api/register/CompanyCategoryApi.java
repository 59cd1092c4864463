/*
 * Fetches the company categories offered for a given account type and application name with a GET
 * request to the portal. run records in data_type whether the host was reachable. On HTTP 200 it
 * parses the result again with Gson into a List of CompanyCategory. start throws when run returns
 * false. getData returns the list, which starts empty, so callers get an empty list rather than
 * null before a successful run.
 */
package com.teltario.newaa.webservice.api.register;

import android.content.Context;

import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.api.JsonFormatApi;
import com.teltario.newaa.webservice.item.ApiResult;
import com.teltario.newaa.webservice.item.register.CompanyCategory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CompanyCategoryApi extends JsonFormatApi {

    private final String apiUrl;

    private Context mContext;
    private String mAccountType;
    private String mAppName;

    // Result
    private List<CompanyCategory> mCompanyCategory = new ArrayList<CompanyCategory>();

    /**
     * @param context  application context
     * @param accountType  the account type of user
     * @param appName  the application of register user
     */
    public CompanyCategoryApi(Context context, String accountType, String appName){
        mContext = context;
        mAccountType = accountType;
        mAppName = appName;
        apiUrl = Util.PORTAL.PORTAL_URL + "company/category";
    }

    @Override
    public Object getData() {
        return mCompanyCategory;
    }

    @Override
    public boolean run() throws Exception {

        Type returnType = new TypeToken<List<CompanyCategory>>() {
        }.getType();

        ApiResult result = null;
        boolean isOk = false;

        try {
            result = handleHttpStatus(mContext, callGetApi(apiUrl, getRequestHeaderParams(),getRequestUrlParams(),returnType));
            data_type = 0;
        }catch (UnknownHostException e){
            e.printStackTrace();
            data_type = 1;
        } finally {
            if (result != null && result.getStatusCode() == HttpURLConnection.HTTP_OK) {

                returnType = new TypeToken<List<CompanyCategory>>() {
                }.getType();
                Gson gson = new Gson();
                // Concatenating the result with an empty string renders it as text, which Gson
                // then parses against the list type built just above.
                String jsonString = "" + result.getResult();
                mCompanyCategory = gson.fromJson(jsonString, returnType);
                // Inside this branch the status is already known to be 200, so isOk becomes true.
                isOk = result.getStatusCode() == HttpURLConnection.HTTP_OK;
            }
        }
        return isOk;
    }

    @Override
    public int start() throws Exception {
        if (!run()) {
            throw new Exception();
        }

        return 0;
    }

    private HashMap<String, String> getRequestUrlParams() {

        HashMap<String, String> requestUrlParams = new HashMap<>();

        // Both values go into the query string exactly as given, without the escaping that the
        // address lookup applies.
        requestUrlParams.put("accountType", mAccountType);
        requestUrlParams.put("appName", mAppName);

        return requestUrlParams;
    }
}
