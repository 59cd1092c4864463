/*
 * Sends one clock punch for an account and maps the server's ResultCode to one of three status
 * constants. getData() returns that status. The punch carries shop, type, time, distance,
 * coordinates, transaction id, status and memo. There is no offline fallback: network and parse
 * exceptions pass out of run(), and start() throws when no array came back.
 */
package com.teltario.newaa.webservice.api.assignment;

import android.content.Context;

import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.NonNullValueJsonObject;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.JsonFormatApi;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClockInOutApi extends JsonFormatApi  {
    public static final String LOG_TAG = "ClockInOut";
    /**
     * These values are what getData() returns; 0 is also the default of mRes.
     */
    final public static int SUCCESS = 0;
    final public static int ERR_DATE_DUPLICATE = 1;
    final public static int ERR = 2;
    private static final String apiUrl = Util.AUTH.AUTH_URL + "iAa/json/clockIn";

    private Context mContext;
    private Preference mPreference;

    private String mAccount;
    private String mShopId;
    private String mType;
    private String mPunchTime;
    private String mDistance;
    private String mLat;
    private String mLng;
    private String mTxId;
    private String mStatus;
    private String mMemo;
    /**
     * Stays 0 (SUCCESS) until a response is parsed, so reading getData() before run(), or after a
     * run that produced no array, reports SUCCESS.
     */
    int mRes;

    /**
     * Leaves every punch field null, so the body built later carries only Account and a punch
     * object filled from null values.
     */
    public ClockInOutApi(Context context, String account) {
        mContext = context;
        mAccount = account;
        mPreference = new Preference(mContext);
    }

    public ClockInOutApi(Context context, String account, String shopId, String type, String punchTime, String distance, String lat, String lng, String txId, String status, String memo) {
        mContext = context;
        mAccount = account;
        mPreference = new Preference(mContext);

        mShopId = shopId;
        mType = type;
        mPunchTime = punchTime;
        mDistance = distance;
        mLat = lat;
        mLng = lng;
        mTxId = txId;
        mStatus = status;
        mMemo = memo;
    }

    @Override
    public Object getData() {
        return mRes;
    }

    private String getRequestBody() {
        JSONObject params = new JSONObject();
        try {
            params.put("Account", mAccount);

            JSONArray Punches = new JSONArray();
            // The Punches array always holds exactly this one punch.
            NonNullValueJsonObject punchObj = new NonNullValueJsonObject();
            punchObj.put("DealerShopID", mShopId);
            punchObj.put("Type", mType);
            punchObj.put("PunchTime", mPunchTime);
            punchObj.put("Distance", mDistance);
            punchObj.put("Latitude", mLat);
            punchObj.put("Longitude", mLng);
            punchObj.put("TxId", mTxId);
            punchObj.put("Status", mStatus);
            punchObj.put("Memo", mMemo);
            Punches.put(punchObj);
            params.put("Punches", Punches);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params.toString();
    }

    @Override
    public boolean run() throws Exception {
        JSONArray result = null;
        try {
            InputStream inputStream = ApiUtils.getInputStreamFromUrl(apiUrl, getRequestHeaderParams(Preference.getSessionToken()), getRequestBody());
            result = getJSONArrayFromInputStream(inputStream);
            Util.log(LOG_TAG,result.toString());
        } finally {
            if (result != null) {
                if (!isStateError(result)) {
                    // Only the first element of the response is read, and its status is stored in
                    // mRes.
                    parseResponse(result.getJSONObject(0));
                } else {
                    mRes = ERR;
                }
            }
        }
        return (result == null) ? false : true;
    }

    @Override
    public int start() throws Exception {
        if (!this.run())
            throw new Exception();
        return 0;
    }

    /**
     * Note is read but only logged as part of the whole object. getString throws when Note or
     * ResultCode is absent, which ends run() with an exception. run() ignores the returned value
     * and relies on mRes.
     */
    private int parseResponse(JSONObject returnMsg) throws Exception {
        Util.log(returnMsg.toString());
        String note = returnMsg.getString("Note");
        String resultCode = returnMsg.getString("ResultCode");

        if (resultCode.equals("0")) {
            mRes = SUCCESS;
            return SUCCESS;
        } else if (resultCode.equals("-1")) {
            mRes = SUCCESS;
            Util.log("result code = " + resultCode + ", TXID(" + mTxId + ") EXIST");
            return SUCCESS;
        }else if(resultCode.equals("-2")){
            mRes = SUCCESS;
            Util.log("result code = " + resultCode + ", Memo length > 250 bytes");
            return SUCCESS;
        }
        else if(resultCode.equals("1")){

            // Only "1" maps to the duplicate-date status; any code not matched above becomes ERR.
            mRes = ERR_DATE_DUPLICATE;
            return ERR_DATE_DUPLICATE;
        }
        else{
            mRes = ERR;
            return ERR;
        }
    }
}
