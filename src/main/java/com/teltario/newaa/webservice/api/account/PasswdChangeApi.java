/*
 * Changes the signed-in user's password through the portal's me/newpwd endpoint. run posts the
 * account, old password and new password as JSON, with both session tokens from Preference in the
 * headers. On a status 200 from handleHttpStatus it sets mPasswdChange, which getData returns as a
 * Boolean. start throws when run returns false, so a null or non-200 result surfaces as an
 * exception.
 */
package com.teltario.newaa.webservice.api.account;

import android.content.Context;

import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.api.JsonFormatApi;
import com.teltario.newaa.webservice.item.ApiResult;
import com.teltario.newaa.webservice.item.account.PasswdChangeItem;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswdChangeApi extends JsonFormatApi {
    public static final String LOG_TAG = "PasswdChange";

    // parsing result
    private PasswdChangeItem mItem;

    // key parameters
    private String mAccount;
    private String mOldPassWd;
    private String mNewPassWd;
    private Context mContext;
    private Preference mPreference;

    /**
     * Only ever goes from false to true, inside run on a 200 response.
     */
    private boolean mPasswdChange = false;

    private static final String apiUrl = Util.PORTAL.PORTAL_URL + "me/newpwd";

    public PasswdChangeApi(Context context, String account, String oldPassW, String newPassW) {
        mContext = context;
        mAccount = account;
        mOldPassWd = oldPassW;
        mNewPassWd = newPassW;
        mPreference = new Preference(context);
    }

    @Override
    public Object getData() {
        return mPasswdChange;
    }

    private String getRequestBody() {
        JSONObject obj = new JSONObject();
        try {
            // Key names are sent exactly as written, so changing their case changes the request.
            obj.put("Account", mAccount);
            obj.put("oldPwd", mOldPassWd);
            obj.put("newPwd", mNewPassWd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    @Override
    public boolean run() throws Exception {
        boolean res = false;
        // Both tokens are read through the static Preference getters when run executes, not when
        // the object is built. A token stored between construction and run is therefore the one
        // sent.
        ApiResult<Object> result = handleHttpStatus(mContext, callPostApi(apiUrl,
                getRequestHeaderParams(Preference.getSessionToken(),
                        Preference.getNewSessionToken()), getRequestBody(),
                Object.class));
        if (result != null && result.getStatusCode() == 200) {
            res = true;
            mPasswdChange = true;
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
