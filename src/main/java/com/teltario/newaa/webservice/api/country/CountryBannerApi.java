/*
 * Fetches the home banner for one country with an authenticated GET and keeps the parsed
 * HomeBannerResponse for getData. The country number becomes a path segment at construction. run
 * performs the call, and start turns a failed run into an exception.
 */
package com.teltario.newaa.webservice.api.country;

import android.content.Context;

import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.api.JsonFormatApi;
import com.teltario.newaa.webservice.item.ApiResult;
import com.teltario.newaa.webservice.item.companyinfo.HomeBannerResponse;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.HashMap;

public class CountryBannerApi extends JsonFormatApi {

  private String apiUrl = Util.PORTAL.PORTAL_URL + "country";
  private Context mContext;
  private Preference mPreference;
  private HomeBannerResponse mHomeBannerResponse;
  private String mCountryNo;

  public CountryBannerApi(Context context, String countryNo) {
    mContext = context;
    mPreference = new Preference(context);
    mCountryNo = countryNo;
    // The number is appended once for each instance, so countryNo "12" yields PORTAL_URL +
    // "country/12" and no query parameters are needed.
    apiUrl = apiUrl + "/" + mCountryNo;
  }

  public HashMap<String, String> getRequestUrlParams() {

    HashMap<String, String> urlParams = new HashMap<String, String>();

    return urlParams;
  }

  @Override
  public Object getData() {
    return mHomeBannerResponse;
  }

  @Override
  public boolean run() throws Exception {
    boolean runResult = false;

    ApiResult resultItem = null;

    try {
      Type responseType = new TypeToken<HomeBannerResponse>() {
      }.getType();

      // Headers here are built from both the session token and the new session token, read through
      // Preference's static getters.
      resultItem = handleHttpStatus(mContext, this.callGetApi(apiUrl,
              getRequestHeaderParams(Preference.getSessionToken(), Preference.getNewSessionToken()),
              getRequestUrlParams(), responseType));
      data_type = 0;
      return (resultItem != null && resultItem.getStatusCode() == HttpURLConnection.HTTP_OK);

    } catch (UnknownHostException e) {
      data_type = 1;
      e.printStackTrace();
    } finally {
      // The finally block runs after the return value above has been computed, so the response is
      // stored on success even though the try already returned. On any other outcome
      // mHomeBannerResponse keeps its earlier value, which is null before the first success.
      if (resultItem != null && resultItem.getStatusCode() == HttpURLConnection.HTTP_OK) {
        mHomeBannerResponse = (HomeBannerResponse) resultItem.getResult();
        runResult = resultItem.getStatusCode() == HttpURLConnection.HTTP_OK;
      }
    }
    return runResult;
  }

  @Override
  public int start() throws Exception {
    int status = 0;
    // Status 0 is the only value returned. A false result from run, including after an unknown
    // host, becomes a bare Exception.
    if (!run()) {
      throw new Exception();
    }
    return status;
  }

}
