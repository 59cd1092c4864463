/*
 * Fetches a list of course items from the portal with a GET request, optionally narrowed to one
 * course number, and keeps the parsed list for getData. run builds the Gson target type, sends the
 * session headers and the URL parameters, passes the reply through handleHttpStatus and unwraps
 * the ResponseBody to its data sets. start wraps run and turns a false result into an Exception.
 */
package com.teltario.newaa.webservice.api.asusschool;

import android.content.Context;

import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.api.JsonFormatApi;
import com.teltario.newaa.webservice.item.ApiResult;
import com.teltario.newaa.webservice.item.ResponseBody;
import com.teltario.newaa.webservice.item.asusschool.CourseItem;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class CourseApi extends JsonFormatApi {

    private Context mContext;
    /**
     * Zero means no course filter; only positive values are sent as a parameter.
     */
    private int mCourseNo = 0;
    private Preference mPreference;

    private ResponseBody<List<CourseItem>> mCourseResponse;
    private List<CourseItem> mCourseItems;

    private static final String apiUrl = Util.PORTAL.PORTAL_URL + "asusschool/mktcourse";

    @Override
    public Object getData() {
        return mCourseItems;
    }

    public CourseApi(Context context) {
        mContext = context;
        mPreference = new Preference(mContext);
    }

    public CourseApi(Context context, int courseNo) {
        mContext = context;
        mPreference = new Preference(mContext);
        mCourseNo = courseNo;
    }

    @Override
    public boolean run() throws Exception {

        boolean res = false;
        ApiResult apiRes = null;
        try {
            // The anonymous TypeToken subclass keeps the full generic type, so the reply can be
            // deserialized as ResponseBody<List<CourseItem>> instead of an erased class.
            Type type = new TypeToken<ResponseBody<List<CourseItem>>>() {}.getType();
            apiRes = handleHttpStatus(mContext, callGetApi(apiUrl,
                    getRequestHeaderParams(Preference.getSessionToken(), Preference.getNewSessionToken()), getRequestUrlParams(), type));
            data_type = 0;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            // apiRes stays null here, so run returns false and start throws.
            data_type = 1;
        }

        if(apiRes != null) {
            mCourseResponse = (ResponseBody<List<CourseItem>>) apiRes.getResult();
            // Success depends only on the status code, so a 200 reply with a null body returns
            // true while getData still gives the earlier list, or null.
            if(mCourseResponse != null)
                mCourseItems = (List<CourseItem>) mCourseResponse.getDataSets();
            res = apiRes.getStatusCode() == HttpsURLConnection.HTTP_OK;
        }
        return res;
    }

    @Override
    public int start() throws Exception  {
        if (run()) {
            return 0;
        } else {
            // A bare Exception with no message; exceptions other than UnknownHostException leave
            // run and pass through unchanged.
            throw new Exception();
        }

    }

    /**
     * For example, courseNo 12 gives {"courseNo": "12"}, while 0 or a negative value gives an
     * empty map.
     */
    public HashMap<String, String> getRequestUrlParams () {
        HashMap<String, String> result = new HashMap<String, String>();
        if(mCourseNo > 0)
            result.put("courseNo", String.valueOf(mCourseNo));

        return result;
    }
}
