/*
 * Uploads a text comment for a task to the server and records whether the server accepted it. The
 * constructor stores the task number, local time, comment and transaction id. start calls run,
 * which posts a JSON body built from those values plus the login id, with headers carrying the
 * session token. run then reads the returned JSON array into mRes, which getData hands back.
 * ResultCode "0" or "-1" maps to SUCCESS; any other code, or a state error, maps to ERR. start
 * throws only when no JSON array could be read.
 */
package com.teltario.newaa.webservice.api.taskupload;

import android.content.Context;

import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.NonNullValueJsonObject;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.JsonFormatApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;

public class DescTaskApi extends JsonFormatApi {
    /**
     * The endpoint path is appended to the shared base URL from Util.AUTH.
     */
    private static final String apiUrl = Util.AUTH.AUTH_URL + "iAs/json/fbMission";
    Context mContext;
    Preference mPreference;
    String mTxId;
    String mDesc;
    String mTaskNo;
    String mTime;
    /**
     * Holds the outcome of the last run, SUCCESS or ERR; getData returns it as an Integer.
     */
    int mRes;

    public static final int SUCCESS = 0;
    public static final int ERR = 1;

    public DescTaskApi(Context context, String taskNo, String time, String desc,
                       String txid) {
        mContext = context;
        mPreference = new Preference(mContext);
        mTaskNo = taskNo;
        mTime = time;
        mDesc = desc;
        mTxId = txid;

    }

    @Override
    public Object getData() {
        // The int is autoboxed, so callers cast the Object result to Integer.
        return mRes;
    }

    private String getRequestBody() {
        new Preference(mContext);

        // A JSONException while filling the body is only printed, so a partly filled object is
        // still sent.
        NonNullValueJsonObject json = new NonNullValueJsonObject();
        try {
            // The account comes from the static Preference login id, not from a field of this
            // object.
            json.put("Account", Preference.getLoginId());
            json.put("TaskNo", mTaskNo);
            json.put("Comment", mDesc);
            json.put("LocalTime", mTime);
            json.put("TxId", mTxId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }


    private void parseResponse(JSONArray json) throws Exception {
        Util.log(json.toString());


        // Only the first element of the response is read; an empty array or a missing ResultCode
        // throws JSONException out of run and start.
        JSONObject upload = json.getJSONObject(0);
        String resultcode = upload.getString("ResultCode");
        if(resultcode.equals("0")){

            mRes = SUCCESS;

        } else if (resultcode.equals("-1")) {
            // the transaction was already received, so it counts as success
            Util.log("result code = " + resultcode + ", TXID(" + mTxId + ") EXIST");
            mRes = SUCCESS;
        } else {
            mRes = ERR;
        }


    }

    @Override
    public boolean run() throws Exception {
        InputStream is = ApiUtils.getInputStreamFromUrl(apiUrl, getRequestHeaderParams(Preference.getSessionToken()),
                getRequestBody());
        JSONArray json = getJSONArrayFromInputStream(is);
        // A state error skips parsing and sets mRes to ERR,
        // since nothing was parsed.
        if (json == null || isStateError(json))
            mRes = ERR;
        else
            parseResponse(json);
        // Returns true whenever an array came back, even when mRes is ERR, so callers must read
        // getData to learn the outcome.
        return json == null ? false : true;
    }

    @Override
    public int start() throws Exception {
        // A false from run becomes a bare Exception, so a returned SUCCESS only means a response
        // was read.
        if (!run())
            throw new Exception();
        else
            return SUCCESS;
    }

}
