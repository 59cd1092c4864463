/*
 * Uploads a range of locally stored serial number records to the portal's sales incentive endpoint
 * in one POST. setData must supply the list before run, because getRequestBody indexes it from
 * mFrom to mTo inclusive. It builds one JSON object per record, with its images and optional buyer
 * profile, all wrapped under "list". On a 200 response mCount becomes the size of that range,
 * which getData returns.
 */
package com.teltario.newaa.webservice.api.salserecords;

import android.content.Context;
import android.util.Log;

import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.NonNullValueJsonObject;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.api.JsonFormatApi;
import com.teltario.newaa.webservice.ctrl.SnUploadCtrl;
import com.teltario.newaa.webservice.item.ApiResult;
import com.teltario.newaa.webservice.item.register.ImageItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class SnUploadApi extends JsonFormatApi {

    private Context mContext;
    private Preference mPreference;
    List<SnUploadCtrl.SnVerify> mList;
    private int mFrom;
    private int mTo;
    private int mCount;
    private String mTxId;
    private String mRole;
    private String apiUrl;

    /**
     * from and to are inclusive list indexes. mCount starts at 0, so getData reports nothing
     * uploaded until run succeeds.
     */
    public SnUploadApi(Context context, int from, int to) {
        mContext = context;
        mPreference = new Preference(mContext);
        mFrom = from;
        mTo = to;
        mCount = 0;
        mRole = Preference.getUserType();


        apiUrl = Util.PORTAL.PORTAL_URL + "program/sn?program=SALES_INCENTIVE";
    }

    @Override
    public Object getData() {
        return mCount;
    }

    public void setData(List<SnUploadCtrl.SnVerify> list) {
        mList = list;
    }

    private String getRequestBody() {
        JSONArray list = new JSONArray();

        // Each record's fields go into a fresh object, which is added to the array only after
        // every put succeeds. An exception, such as an index outside the list, skips that record
        // and the loop moves on.
        for (int i = mFrom; i <= mTo; i++) {
            NonNullValueJsonObject object = new NonNullValueJsonObject();

            try {
                // The type picks the identifier key: 1 sends the value as imei, and 2 sends it as
                // sn with checkNo. 0 sends sn when a check number is present and imei when it is
                // empty, and a null check number throws and skips the record. Any other type sends
                // neither key.
                if(mList.get(i).mType== 1) {
                    object.put("imei", mList.get(i).mImei);
                } else if(mList.get(i).mType== 2){
                    object.put("sn", mList.get(i).mImei);
                    object.put("checkNo", mList.get(i).mCheckNo);
                } else if(mList.get(i).mType== 0){
                    if(mList.get(i).mCheckNo.equals("")) {
                        object.put("imei", mList.get(i).mImei);
                    }else{
                        object.put("sn", mList.get(i).mImei);
                    }
                }
                // mTxId ends up holding the transaction id of the last record processed.
                mTxId = mList.get(i).mTxId;
                object.put("txId", mList.get(i).mTxId);
                object.put("registerDate", convertTime(mList.get(i).mRegDate));
                object.put("localRegisterDate", convertTime(mList.get(i).mLocalRegDate));
                object.put("latitude", mList.get(i).mLatitude);
                object.put("longitude", mList.get(i).mLongitude);

                JSONArray jArray = new JSONArray();
                List<ImageItem> tmp = mList.get(i).getImageList();

                for(int j = 0; j < mList.get(i).getImageList().size(); j++) {
                    NonNullValueJsonObject imgObj = new NonNullValueJsonObject();
                    imgObj.put("fileGuid", tmp.get(j).getFileGuid());
                    imgObj.put("filePath", tmp.get(j).getFilePath());
                    imgObj.put("fileExt", tmp.get(j).getFileExt());
                    imgObj.put("isPublic", tmp.get(j).getIsPublic());
                    jArray.put(imgObj);
                }
                object.put("imageList", jArray);

                // The userprofile object is attached only when the record has a profile.
                SnUploadCtrl.UserProfile temp = mList.get(i).getUserProfile();
                if(temp != null) {
                    NonNullValueJsonObject userObj = new NonNullValueJsonObject();
                    userObj.put("BuyerGender", temp.getBuyerGender());
                    userObj.put("BuyerAge", temp.getBuyerAge());
                    userObj.put("ProductInfoMedias", temp.getProductInfoMedias());
                    userObj.put("PurchaseIntentions", temp.getPurchaseIntentions());
                    userObj.put("PurchaseOtherReason", temp.getPurchaseOtherReason());

                    object.put("userprofile", userObj);
                }

                list.put(object);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        NonNullValueJsonObject object = new NonNullValueJsonObject();
        try {
            object.put("list", list);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Util.log("SnUploadApi request:" + object.toString());
        Log.e("TAG","getRequestBody: "+object.toString());
        return object.toString();
    }

    @Override
    public boolean run() throws Exception {

        ApiResult apiResult = null;

        apiResult = handleHttpStatus(
                                mContext,
                                callPostApi(apiUrl,
                                        getRequestHeaderParams(Preference.getSessionToken(), Preference.getNewSessionToken()), getRequestBody(), Object.class));
        Log.e("TAG","apiUrl llllllllll: "+apiUrl);
        if (apiResult != null && apiResult.getStatusCode() == 200) {
            // The count is the range size, not the number of records that made it into the body.
            // For example, from 0 to 9 gives 10 even if some records were skipped.
            mCount = mTo - mFrom + 1;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int start() throws Exception {
        if (!run()) {
            throw new Exception();
        }

        return 0;
    }

    /**
     * Parses and reformats with the same pattern, so a parsable value comes back zero-padded in
     * that pattern. A null or unparsable value becomes an empty string.
     */
    private String convertTime(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);

        Date dateFromServer = null;
        String dateString = "";
        try {
            dateFromServer = sdf.parse(time);
            dateString = sdf.format(dateFromServer);
        } catch (Exception e) {
            //skip invalid date string, do nothing
        }
        return dateString;
    }
}
