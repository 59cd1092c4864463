/*
 * Loads the list of territory countries for the registration form with a POST to
 * registerform/country and exposes it through getData. run issues the call and unwraps the
 * ResponseBody, and start turns a false result from run into an exception.
 */
package com.teltario.newaa.webservice.api.country;

import android.content.Context;

import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.api.JsonFormatApi;
import com.teltario.newaa.webservice.item.ApiResult;
import com.teltario.newaa.webservice.item.ResponseBody;
import com.teltario.newaa.webservice.item.register.TerritoryCountryItem;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;

public class TerritoryCountryApi extends JsonFormatApi {

  private List<TerritoryCountryItem> mTerritoryCountryItems;
  private String apiUrl = Util.PORTAL.PORTAL_URL + "registerform/country";
  private Context mContext;
  private Preference mPreference;
  private ResponseBody<List<TerritoryCountryItem>> mTerritoryCountryResponse;

  public TerritoryCountryApi(Context context) {
    mContext = context;
    mPreference = new Preference(context);
  }

  /**
   * Always returns an empty map, and run does not call it.
   */
  public HashMap<String, String> getRequestUrlParams() {
    HashMap<String, String> urlParams = new HashMap<String, String>();

    return urlParams;
  }

  @Override
  public Object getData() {
    return mTerritoryCountryItems;
  }

  @Override
  public boolean run() throws Exception {
    boolean runResult = false;

    ApiResult resultItem = null;

    try {
      Type responseType = new TypeToken<ResponseBody<List<TerritoryCountryItem>>>() {
      }.getType();

      // The POST passes null in place of any request parameters, and the only headers are those
      // from the no-argument getRequestHeaderParams.
      resultItem = handleHttpStatus(mContext,
          this.callPostApi(apiUrl, getRequestHeaderParams(), null, responseType));
      data_type = 0;
      // Callers see true only for HTTP 200, while the list itself is assigned afterwards in
      // finally.
      return (resultItem != null && resultItem.getStatusCode() == HttpURLConnection.HTTP_OK);

    } catch (UnknownHostException e) {
      data_type = 1;
      e.printStackTrace();
    } finally {
      if (resultItem != null && resultItem.getStatusCode() == HttpURLConnection.HTTP_OK) {
        mTerritoryCountryResponse = (ResponseBody<List<TerritoryCountryItem>>) resultItem.getResult();

        // The null check keeps the previous list, which is null before any successful run, instead
        // of failing when the payload is missing.
        if(null != mTerritoryCountryResponse){
          mTerritoryCountryItems = mTerritoryCountryResponse.getDataSets();
        }
        runResult = resultItem.getStatusCode() == HttpURLConnection.HTTP_OK;
      }
    }
    return runResult;
  }

  @Override
  public int start() throws Exception {
    int status = 0;
    // Any false result, including an unknown host, becomes an Exception with no message. Otherwise
    // status 0 is returned.
    if (!run()) {
      throw new Exception();
    }
    return status;
  }

}
