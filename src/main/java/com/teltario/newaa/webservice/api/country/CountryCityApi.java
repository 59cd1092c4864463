/*
 * Loads the state, province and city list for one country with a GET to country/city and exposes
 * the list through getData. The country id is sent as the countryId query parameter. run performs
 * the call and unwraps the ResponseBody, and start turns a false result from run into an
 * exception.
 */
package com.teltario.newaa.webservice.api.country;

import android.content.Context;

import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.api.JsonFormatApi;
import com.teltario.newaa.webservice.item.ApiResult;
import com.teltario.newaa.webservice.item.ResponseBody;
import com.teltario.newaa.webservice.item.register.StateProvinceCityItem;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;

public class CountryCityApi extends JsonFormatApi {

  private List<StateProvinceCityItem> mStateProvinceCityItems;
  private String apiUrl = Util.PORTAL.PORTAL_URL + "country/city";
  private String mCountryId;
  private Context mContext;
  private Preference mPreference;
  private ResponseBody<List<StateProvinceCityItem>> mStateProvinceCityResponse;

  public CountryCityApi(Context context, String countryId) {
    mContext = context;
    mPreference = new Preference(context);
    mCountryId = countryId;
  }

  public HashMap<String, String> getRequestUrlParams() {
    HashMap<String, String> urlParams = new HashMap<String, String>();
    // The id string is put in unchanged, so for countryId "5" the map holds countryId=5.
    urlParams.put("countryId", mCountryId);
    return urlParams;
  }

  @Override
  public Object getData() {
    return mStateProvinceCityItems;
  }

  @Override
  public boolean run() throws Exception {
    boolean runResult = false;

    ApiResult resultItem = null;

    try {
      Type responseType = new TypeToken<ResponseBody<List<StateProvinceCityItem>>>() {
      }.getType();

      resultItem = handleHttpStatus(mContext, this.callGetApi(apiUrl, getRequestHeaderParams(),
          getRequestUrlParams(), responseType));
      // data_type becomes 0 whenever the call returns without throwing, whatever the status code.
      // Only an UnknownHostException sets it to 1. Any other exception reaches the caller after
      // the finally block has run.
      data_type = 0;
      return (resultItem != null && resultItem.getStatusCode() == HttpURLConnection.HTTP_OK);

    } catch (UnknownHostException e) {
      data_type = 1;
      e.printStackTrace();
    } finally {
      if (resultItem != null && resultItem.getStatusCode() == HttpURLConnection.HTTP_OK) {
        mStateProvinceCityResponse = (ResponseBody<List<StateProvinceCityItem>>) resultItem.getResult();
        // A 200 status with no body leaves mStateProvinceCityItems unchanged. getData can then
        // still return null, or a list from an earlier run, even though run returned true.
        if(null != mStateProvinceCityResponse){
          mStateProvinceCityItems = mStateProvinceCityResponse.getDataSets();
        }
        runResult = resultItem.getStatusCode() == HttpURLConnection.HTTP_OK;
      }
    }
    return runResult;
  }

  @Override
  public int start() throws Exception {
    int status = 0;
    if (!run()) {
      throw new Exception();
    }
    return status;
  }

}
