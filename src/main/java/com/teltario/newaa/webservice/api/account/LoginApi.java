/*
 * Logs in against the portal's login endpoint. run posts a JSON body with the account, password
 * and fixed app fields, and passes the response through handleHttpStatus. On status 200 it keeps
 * the parsed LoginInfoItem for getData. start wraps run and turns a false result into an
 * exception, so callers of start see either success or a throw.
 */
package com.teltario.newaa.webservice.api.account;

import android.content.Context;

import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.api.JsonFormatApi;
import com.teltario.newaa.webservice.item.ApiResult;
import com.teltario.newaa.webservice.item.account.LoginInfoItem;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginApi<T> extends JsonFormatApi {

    private String mAccount;
    private String mPassWord;
    private Context mContext;

    private LoginInfoItem mLoginInfo;

    private static final String apiUrl = Util.PORTAL.PORTAL_URL + "login";

    public LoginApi(Context context, String Account, String PassWord) {
        mContext = context;
        mAccount = Account;
        mPassWord = PassWord;
    }

    @Override
    public Object getData() {
        // Stays null until run sees a 200 response.
        return mLoginInfo;
    }

    @Override
    public boolean run() throws Exception {
        boolean res = true;

        ApiResult<LoginInfoItem> result = handleHttpStatus(mContext, callPostApi(apiUrl,
                getRequestHeaderParams(), getRequestBody(), LoginInfoItem.class));

        // A null result, or any status other than 200, counts as failure and leaves mLoginInfo as
        // it was.
        if (result != null && result.getStatusCode() == 200) {
            mLoginInfo = result.getResult();
            // Copies the HTTP status into the item so readers of getData can see it; here it is
            // always 200.
            mLoginInfo.setResponseCode(result.getStatusCode());
        } else {
            res = false;
        }

        return res;
    }

    @Override
    public int start() throws Exception {
        if (!run()) {
            throw new Exception();
        }
        return 0;
    }

    private String getRequestBody() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", mAccount);
            obj.put("pwd", mPassWord);
            obj.put("appname", "pp");
            obj.put("appplatform", "android");
            obj.put("appversion", "2.2.30");
        } catch (JSONException e) {
            // On a JSONException the trace is printed and the body keeps whatever keys were
            // already put.
            e.printStackTrace();
        }
        return obj.toString();
    }

}
