/*
 * Uploads one task photo, tagged with batch id, batch size and batch comment, and records whether
 * the server accepted it. The constructor stores the values and turns the batch size into a
 * string. start calls run, which posts a JSON body of those fields plus the login id, with headers
 * carrying the session token, and passes 90000 as an extra argument to getInputStreamFromUrl. The
 * first element of the returned array is mapped to mRes, which getData hands back. ResultCode "0"
 * or "-1" gives SUCCESS, any other code or a state error gives ERR, and start throws when no array
 * came back.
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

public class PicTaskApi extends JsonFormatApi {
    private static final String apiUrl = Util.AUTH.AUTH_URL + "iAs/json/fbPhoto";
    Context mContext;
    Preference mPreference;
    String mTxId;
    String mPhoto;
    String mTaskNo;
    String mTime;
    int mRes;
    /**
     * Batch fields let the server group several photo uploads that share one id and comment.
     */
    String mBatchId;
    String mBatchComment;
    String mBatchSize;

    public static final int SUCCESS = 0;
    public static final int ERR = 1;

    public PicTaskApi(Context context, String taskNo, String time, String photo,
                      String txid, String batchComment, String batchId, int batchSize) {
        mContext = context;
        mPreference = new Preference(context);
        mTaskNo = taskNo;
        mTime = time;
        mPhoto = photo;
        mTxId = txid;
        mBatchComment = batchComment;
        mBatchId = batchId;
        // The size is sent as a JSON string; for example, a batch of 3 is sent as "3", not as a
        // number.
        mBatchSize = String.valueOf(batchSize);
    }

    @Override
    public Object getData() {
        return mRes;
    }

    private String getRequestBody() {
        new Preference(mContext);

        // A JSONException while filling the body is only printed, so a partly filled object is
        // still sent.
        NonNullValueJsonObject json = new NonNullValueJsonObject();
        try {
            json.put("Account", Preference.getLoginId());
            json.put("TaskNo", mTaskNo);

            json.put("LocalTime", mTime);
            json.put("TxId", mTxId);
            json.put("Batch_ID", mBatchId);
            json.put("Batch_size", mBatchSize);
            json.put("Batch_comment", mBatchComment);

            json.put("Photo", mPhoto);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The log line includes the full Photo value, so it grows with the size of the photo
        // string.
        Util.log(json.toString());
        return json.toString();
    }


    private void parseResponse(JSONArray json) throws Exception {
        Util.log(json.toString());


        // An empty array or a missing ResultCode throws JSONException, which leaves run and start
        // without setting mRes.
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
                getRequestBody(),90000);
        JSONArray json = getJSONArrayFromInputStream(is);
        // The response is logged before the null check, so a missing array is printed as "null".
        Util.log("picTaskApi:"+json);
        // A state error skips parsing and sets mRes to ERR.
        if (json == null) ;
        else if (isStateError(json))
            mRes = ERR;
        else
            parseResponse(json);
        // When no array came back, mRes is left as it was and false is returned, so start throws.
        return json == null ? false : true;
    }

    @Override
    public int start() throws Exception {
        if (!run())
            throw new Exception();
        else
            return SUCCESS;
    }

}
