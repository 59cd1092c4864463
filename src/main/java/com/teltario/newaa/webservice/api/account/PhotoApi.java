/*
 * Uploads a photo string to the auth server's userPhoto endpoint and records a result code. run
 * posts {"Photo": ...} with the session token header and parses the reply into JSON. It sets mRes
 * to SUCCESS when ResultCode is "0", and to ERR when the reply is a state error or carries any
 * other code. A host lookup failure is caught and printed and leaves no reply, so run returns
 * false and start throws.
 */
package com.teltario.newaa.webservice.api.account;

import android.content.Context;

import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.JsonFormatApi;

import java.io.InputStream;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoApi extends JsonFormatApi {
    private final String mPhotoStr;
    private Context mContext;
    private Preference mPreference;
    /**
     * Starts at the int default 0, the same value as SUCCESS, until run sets it.
     */
    int mRes;
    private static final String apiUrl = Util.AUTH.AUTH_URL + "iAs/json/userPhoto";

    public static final int SUCCESS = 0;
    public static final int ERR = 1;

    public PhotoApi(Context context, String photostr) {
        mContext = context;
        mPreference = new Preference(mContext);
        mPhotoStr = photostr;
    }

    @Override
    public Object getData() {
        // Returned boxed as an Integer.
        return mRes;
    }

    @Override
    public boolean run() throws Exception {
        boolean res = true;
        JSONObject retObj = null;

        // Exceptions other than UnknownHostException still run the finally block and then
        // propagate out of run.
        try {
            InputStream is = ApiUtils.getInputStreamFromUrl(apiUrl,
                    getRequestHeaderParams(Preference.getSessionToken()), getRequestBody());
            retObj = getJSONObjFromInputStream(is);
            Util.log("photoApi:" + retObj);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } finally {
            // The outcome depends only on the reply. No reply returns false; a state-error reply
            // gives ERR but run still returns true.
            if (retObj != null) {
                if (!isStateError(retObj)) {
                    parseResult(retObj);
                } else {
                    mRes = ERR;
                }
            } else {
                res = false;
            }
        }
        return res;
    }

    private String getRequestBody() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("Photo", mPhotoStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    private void parseResult(JSONObject returnObj) throws Exception {
        Util.log("PhotoApi result:" + returnObj.toString());
        String statusCode = returnObj.getString("ResultCode");
        // Example: {"ResultCode":"0"} gives SUCCESS, while "1" or any other string gives ERR. A
        // missing ResultCode key makes getString throw, which propagates out of run.
        if (statusCode.equals("0")) {
            mRes = SUCCESS;
        } else {
            mRes = ERR;
        }
    }

    @Override
    public int start() throws Exception {
        if (!run()) {
            throw new Exception();
        }
        return 0;
    }

}
