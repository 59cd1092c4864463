/*
 * Posts the account with fixed app name, platform and version fields to the unlock endpoint and
 * reads the reply with getJSONObjFromInputStream. run returns whether any reply object came back.
 * getData reports mIsSuccess, which is true only when the reply's "statusCode" is "S", and start
 * turns a false run into an exception.
 */
package com.teltario.newaa.webservice.api.account;

import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.JsonFormatApi;

import org.json.JSONException;
import org.json.JSONObject;

public class ActUnlockApi extends JsonFormatApi {
    public static final String LOG_TAG = "ActUnlockApi";
    boolean mIsSuccess;
    String mAccount;
    private static final String apiUrl = Util.AUTH.AUTH_URL + "iAm/json/unlockAccount";

    public ActUnlockApi(String account) {
        mAccount = account;
    }

    @Override
    public Object getData() {
        return mIsSuccess;
    }

    private String getRequestBody() {
        JSONObject body = new JSONObject();
        try {
            body.put("Account", mAccount);
            body.put("appname", "iChannel");
            body.put("appplatform", "android");
            body.put("appversion", "2.2.30");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body.toString();

    }

    /**
     * getString throws JSONException when "statusCode" is missing, and run passes that exception
     * on.
     */
    private void parseResult(JSONObject returnObj) throws Exception {
        if (returnObj.getString("statusCode").equals("S")) {
            mIsSuccess = true;
        } else {
            mIsSuccess = false;
        }
    }

    @Override
    public boolean run() throws Exception {
        JSONObject returnObj = getJSONObjFromInputStream(ApiUtils.getInputStreamFromUrl(apiUrl, getRequestHeaderParams(), getRequestBody()));

        // A state_error message object skips parsing, so mIsSuccess keeps its earlier value (false
        // on a new instance) while run still returns true.
        if (returnObj != null && !isStateError(returnObj)) {
            parseResult(returnObj);
        }

        return returnObj != null;
    }

    @Override
    public int start() throws Exception{
        if (!run()) {
            throw new Exception();
        }
        return 0;
    }
}
