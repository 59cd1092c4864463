package com.teltario.newaa.webservice.api.account;

import android.content.Context;

import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.api.JsonFormatApi;
import com.teltario.newaa.webservice.item.ApiResult;
import com.teltario.newaa.webservice.item.account.LoginInfoItem;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Second step of a two-factor sign-in: posts the reference code of the login reply and the code
 * the user received by email, with the pending login's token (the "mfaKey") as its apikey. On 200
 * the reply is a full login reply, read by getData, and the login's tokens are valid. A refused
 * code answers 400 with {code, message} (code 1 wrong, 2 expired), which reaches the caller as
 * ErrorStateCodeException.
 */
public class MfaVerifyApi extends JsonFormatApi {
    private final Context mContext;
    private final String mMfaKey;
    private final String mRandomCode;
    private final String mCode;

    private LoginInfoItem mLoginInfo;

    private static final String apiUrl = Util.PORTAL.PORTAL_URL + "me/mfa";

    public MfaVerifyApi(Context context, String mfaKey, String randomCode, String code) {
        mContext = context;
        mMfaKey = mfaKey;
        mRandomCode = randomCode;
        mCode = code;
    }

    @Override
    public Object getData() {
        return mLoginInfo;
    }

    @Override
    public boolean run() throws Exception {
        HashMap<String, String> headers = getRequestHeaderParams();
        headers.put("apikey", mMfaKey);
        // Read as a JsonObject, whose toString() is the JSON text, so that an error reply keeps
        // its {code, message} in the ErrorStateCodeException.
        ApiResult<JsonObject> result = handleHttpStatus(mContext, callPostApi(apiUrl,
                headers, getRequestBody(), JsonObject.class));
        if (result != null && result.getStatusCode() == 200) {
            mLoginInfo = new Gson().fromJson(result.getResult(), LoginInfoItem.class);
            mLoginInfo.setResponseCode(result.getStatusCode());
            return true;
        }
        return false;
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
            obj.put("randomCode", mRandomCode);
            obj.put("verifyCode", mCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
