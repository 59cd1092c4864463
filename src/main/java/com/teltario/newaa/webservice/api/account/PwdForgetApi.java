/*
 * Requests a forgotten-password action for an account from the auth server's forgetPassword
 * endpoint. run posts the account and fixed app fields, parses the reply, and hands a reply
 * without a state error to parseResult. parseResult sets mIsSuccess from statusCode, and getData
 * reports that flag as a Boolean. A missing reply makes run return false, so start throws.
 */
package com.teltario.newaa.webservice.api.account;

import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.JsonFormatApi;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class PwdForgetApi extends JsonFormatApi {
    public static final String LOG_TAG = "PwdForgetApi";

    private static final String apiUrl = Util.AUTH.AUTH_URL + "iAm/json/forgetPassword";
    String mAccount;
    /**
     * Stays false unless a parsed reply has statusCode "S"; parseResult also sets it back to false
     * for any other code.
     */
    boolean mIsSuccess;

    /**
     * Takes no Context, because the request goes straight through ApiUtils rather than
     * handleHttpStatus.
     */
    public PwdForgetApi(String account) {
        mAccount = account;
        mIsSuccess = false;
    }

    @Override
    public Object getData() {
        return mIsSuccess;
    }

    private String getRequestBody() {
        JSONObject obj = new JSONObject();

        try {
            obj.put("Account", mAccount);
            obj.put("appname", "iChannel");
            obj.put("appplatform", "android");
            obj.put("appversion", "2.2.30");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    private void parseResult(JSONObject returnObj) throws Exception {
        Util.log("PwdForgetApi result:" + returnObj.toString());
        String statusCode = returnObj.getString("statusCode");
        // Example: "S" gives true, while "F" or any other value gives false. A missing statusCode
        // key makes getString throw.
        if (statusCode.equals("S")) {
            mIsSuccess = true;
        } else {
            mIsSuccess = false;
        }
    }

    @Override
    public boolean run() throws Exception {
        boolean res = true;
        JSONObject retObj = null;

        // There is no catch here. Any exception from the request or parsing leaves retObj null, so
        // the finally block sets res to false and the exception then propagates.
        try {
            InputStream is = ApiUtils.getInputStreamFromUrl(apiUrl,
                    getRequestHeaderParams(), getRequestBody());
            retObj = getJSONObjFromInputStream(is);
        } finally {
            if (retObj != null) {
                if (!isStateError(retObj)) {
                    parseResult(retObj);
                } else {
                    res = true;
                }
            } else {
                res = false;
            }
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
