/*
 * Asks the portal's newpwdticket endpoint to issue a new-password ticket for an account and email.
 * run posts the JSON body, checks the result from handleHttpStatus, and sets mIsSuccess only on
 * status 200. getData returns that flag as a Boolean, and start turns a false run into an
 * exception.
 */
package com.teltario.newaa.webservice.api.account;

import android.content.Context;

import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.api.JsonFormatApi;
import com.teltario.newaa.webservice.item.ApiResult;

import org.json.JSONException;
import org.json.JSONObject;

public class NewPwdTicketApi extends JsonFormatApi {
    private final String mAccount;
    private final String mEmail;
    boolean mIsSuccess;
    private Context mContext;

    private static final String apiUrl = Util.PORTAL.PORTAL_URL + "newpwdticket";

    public NewPwdTicketApi(Context context, String Account, String Email) {
        mContext = context;
        mAccount = Account;
        mEmail = Email;
        // Starts false, so getData reports failure until a run gets a 200.
        mIsSuccess = false;
    }

    @Override
    public Object getData() {
        return mIsSuccess;
    }

    @Override
    public boolean run() throws Exception {
        boolean res = false;
        // The body is parsed as a plain Object because only the status code is used.
        ApiResult<Object> result = handleHttpStatus(mContext, callPostApi(apiUrl,
                getRequestHeaderParams(), getRequestBody(), Object.class));
        if (result != null && result.getStatusCode() == 200) {
            res = true;
            mIsSuccess = true;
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

    /**
     * The body is built fresh on each call from the constructor values; a JSONException is printed
     * and the keys already put are kept.
     */
    public String getRequestBody() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", mAccount);
            obj.put("email", mEmail);
            obj.put("appname", "pp");
            obj.put("appplatform", "android");
            obj.put("appversion", "2.2.30");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
