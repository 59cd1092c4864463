/*
 * Verifies an account and password against the auth server's loginVerify endpoint. The constructor
 * encodes the password with SecurityUtil.encode and then Base64, and run posts it with the account
 * and fixed app fields. A reply without a state error is split into fields by
 * SignInItem.fetchFieldsFromJSON and kept for getData. A state error throws DataNotFoundException;
 * no reply makes run return false, so start throws.
 */
package com.teltario.newaa.webservice.api.account;

import android.util.Base64;

import com.teltario.newaa.DataNotFoundException;
import com.teltario.newaa.util.SecurityUtil;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.JsonFormatApi;
import com.teltario.newaa.webservice.item.account.SignInItem;

import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInApi extends JsonFormatApi {
    public static final String LOG_TAG = "SingIn";

    private static final String apiUrl = Util.AUTH.AUTH_URL + "iAm/json/loginVerify";
    private String mAccount;
    private String mPassWord;

    // parsed data
    private SignInItem mSignInfo;

    public SignInApi(String Account, String PassWord) {
        mAccount = Account;
        // The encoding happens once, here, so getRequestBody sends the encoded form. getBytes uses
        // the platform default charset. With Base64.DEFAULT the output ends with a line break,
        // which is sent as part of the JSON value.
        mPassWord = Base64.encodeToString(
                SecurityUtil.encode(PassWord).getBytes(), Base64.DEFAULT);
    }

    @Override
    public Object getData() {
        return mSignInfo;
    }

    private String getRequestBody() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("Account", mAccount);
            obj.put("Password", mPassWord);
            obj.put("appname", "iChannel");
            obj.put("appplatform", "android");
            obj.put("appversion", "2.2.30");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    @Override
    public boolean run() throws Exception {
        boolean res = true;
        JSONObject retObj = null;

        // There is no try here, so network and parsing exceptions propagate out of run directly.
        InputStream is = ApiUtils.getInputStreamFromUrl(apiUrl,
                getRequestHeaderParams(), getRequestBody());
        retObj = getJSONObjFromInputStream(is);

        // There are three outcomes. No reply returns false, a normal reply sets mSignInfo and
        // returns true, and a state error throws instead of returning.
        if (retObj != null) {
            if (!isStateError(retObj)) {
                String[] data = SignInItem
                        .fetchFieldsFromJSON(retObj);
                mSignInfo = new SignInItem(data);
            } else {
                throw new DataNotFoundException();
            }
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

}
