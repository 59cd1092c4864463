/*
 * Uploads one PBA form to the portal's pba endpoint as a JSON POST and records whether the server
 * answered with status 200. start calls run and throws when it returns false, and getData returns
 * the success flag as a Boolean. run catches nothing, so any exception from the request reaches
 * the caller of start unchanged.
 */
package com.teltario.newaa.webservice.api.pba;

import android.content.Context;

import com.teltario.newaa.pba.model.PBAFormData;
import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.NonNullValueJsonObject;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.api.JsonFormatApi;
import com.teltario.newaa.webservice.item.ApiResult;
import com.teltario.newaa.webservice.item.pba.SnList;
import com.teltario.newaa.webservice.item.register.ImageItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PBAUploadApi extends JsonFormatApi {

    private String apiUrl = Util.PORTAL.PORTAL_URL + "pba";
    private Context mContext;
    private Preference mPreference;
    private PBAFormData mPbaFormData;
    /**
     * Becomes true on a 200 reply and is never set back to false by this class.
     */
    private boolean mIsSuccess = false;

    public PBAUploadApi(Context context, PBAFormData pbaFormData) {
        this.mContext = context;
        this.mPbaFormData = pbaFormData;
        this.mPreference = new Preference(context);
    }

    @Override
    public Object getData() {
        return mIsSuccess;
    }

    @Override
    public boolean run() throws Exception {
        boolean result = false;
        ApiResult response = null;
        // The reply is read as a plain Object because only its status code is used.
        response = handleHttpStatus(mContext, callPostApi(apiUrl,
                this.getRequestHeaderParams(Preference.getSessionToken(), Preference.getNewSessionToken()),
                getRequestBody(), Object.class));

        if (response != null) {
            if (response.getStatusCode() == 200) {
                mIsSuccess = true;
                result = true;
            }
        }
        return result;
    }

    @Override
    public int start() throws Exception {
        boolean result = run();
        if (result) {
            return 0;
        } else {
            throw new Exception();
        }
    }

    /**
     * customerName and phone are sent as given, and showGallery as the string "true" or "false"
     * rather than a JSON boolean.
     */
    private String getRequestBody() {
        JSONObject mainObj = new JSONObject();
        try {
            mainObj.put("customerName", mPbaFormData.getCustomerName());
            mainObj.put("phone", mPbaFormData.getPhone());
            mainObj.put("showGallery", String.valueOf(mPbaFormData.isShowGallery()));
            // The sn array holds one {"sn": ...} object per SnList entry. It is left out entirely
            // when the list is null, and an empty list yields an empty array.
            if(mPbaFormData.getSnLists() != null) {
                JSONArray snListArray = new JSONArray();
                for (SnList item : mPbaFormData.getSnLists()) {
                    NonNullValueJsonObject snListObj = new NonNullValueJsonObject();
                    snListObj.put("sn", item.getSNnumber());
                    snListArray.put(snListObj);
                }
                mainObj.put("sn", snListArray);
            }

            // imageList likewise carries fileGuid and filePath for each image and is omitted when
            // the image list is null.
            if(mPbaFormData.getImageLists() != null) {
                JSONArray imageListArray = new JSONArray();
                for (ImageItem image : mPbaFormData.getImageLists()) {
                    NonNullValueJsonObject imageListObj = new NonNullValueJsonObject();
                    imageListObj.put("fileGuid", image.getFileGuid());
                    imageListObj.put("filePath", image.getFilePath());
                    imageListArray.put(imageListObj);
                }
                mainObj.put("imageList", imageListArray);
            }

        } catch (JSONException e) {
            // A JSONException is only printed, and the body built up to that point is still
            // returned.
            e.printStackTrace();
        }
        return mainObj.toString();
    }
}
