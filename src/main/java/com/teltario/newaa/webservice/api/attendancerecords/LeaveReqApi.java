/*
 * Submits a leave request with the login account, a newly generated transaction id, the leave
 * type, the date range and a memo, and reduces the server reply to one of three result codes
 * returned by getData. run posts the body, sets ERR on a state error, and otherwise reads
 * ResultCode from the first array element in parseResponse. No exception is caught here, so
 * network and parsing failures leave run and start unchanged.
 */
package com.teltario.newaa.webservice.api.attendancerecords;

import android.content.Context;

import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.NonNullValueJsonObject;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.JsonFormatApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaveReqApi extends JsonFormatApi {

    /**
     * getData returns one of these three codes as an Integer.
     */
    public static final int SUCCESS = 	0;
    public static final int ERR_DATE_DUPLICATE = 1;
    public static final int ERR = 	2;
    private static final String apiUrl = Util.AUTH.AUTH_URL + "iAa/json/promoterLeave";

    Context mContext;
    Preference mPreference;

    int mRes;
    String mType;
    String mFrom;
    String mTo;
    String mMemo;

    /**
     * Set only while the body is built; it is used in the log when the server reports the id as
     * already existing.
     */
    String mTxId;


    public LeaveReqApi(Context context, String type, String LeaveFrom, String LeaveTo, String memo) {
        mContext = context;
        mPreference = new Preference(mContext);

        mType = type;
        mFrom = LeaveFrom;
        mTo = LeaveTo;
        mMemo = memo;


    }

    @Override
    public Object getData() {
        return mRes;
    }

    private String getRequestBody() {
        Preference pref = new Preference(mContext);
        JSONObject body = new NonNullValueJsonObject();
        try {
            body.put("Account", Preference.getLoginId());
            // Every body build makes a new id, so each call to run sends a different TxId.
            mTxId = Util.getTxId();
            body.put("TxId", mTxId);
            body.put("Type", mType);
            body.put("LeaveFrom", mFrom);
            body.put("LeaveTo", mTo);
            body.put("Memo", mMemo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body.toString();
    }

    private void parseResponse(JSONArray json) throws Exception{
        Util.log(json.toString());

        // Only the first element is read; an empty array, or a missing Note or ResultCode, throws
        // a JSONException out of run.
        JSONObject	object = json.getJSONObject(0);
        String retNote = object.getString("Note");
        String retResultCode = object.getString("ResultCode");


        // Compared as strings: "0", "-1" and "-2" give SUCCESS, "1" gives ERR_DATE_DUPLICATE, and
        // anything else, for example "3" or "00", gives ERR.
        if (retResultCode.equals("0") ){
            mRes = SUCCESS;
        }
        //txid exist
        else if (retResultCode.equals("-1") ){
            mRes = SUCCESS;
            Util.log("result code = "+retResultCode+", TXID("+mTxId+") EXIST");
        }
        else if (retResultCode.equals("-2") ){
            mRes = SUCCESS;
            // The request still counts as SUCCESS even though the note was reported too long.
            Util.log("result code = "+retResultCode+", Note length > 250 bytes");
        }
        else if (retResultCode.equals("1") ){
            mRes = ERR_DATE_DUPLICATE;
        }
        else {
            mRes = ERR;
        }
    }

    @Override
    public boolean run() throws Exception {

        // With no try block, UnknownHostException and other I/O errors propagate to the caller.
        JSONArray json = getJSONArrayFromInputStream(ApiUtils.getInputStreamFromUrl(apiUrl, getRequestHeaderParams(Preference.getSessionToken()), getRequestBody()));
        if (json != null ){
            // A state error sets mRes to ERR; run still returns true.
            if (isStateError(json)){
                mRes = ERR;
            } else {
                parseResponse(json);
            }
        }

        // When no array came back, mRes keeps its earlier value, but start throws.
        return (json != null) ?  true : false;
    }

    @Override
    public int start() throws Exception  {

        // start does not look at mRes, so callers must read getData to tell a duplicate date or an
        // error from success.
        if (run()) {
            return 0;
        } else {
            throw new Exception();
        }

    }
}
