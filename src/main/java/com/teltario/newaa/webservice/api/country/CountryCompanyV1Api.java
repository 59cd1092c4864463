/*
 * Searches companies by keyword within one state or province. It uses the same country/company
 * endpoint as the country-wide search but filters by stateProvinceNo instead of a country number.
 * Parameters are built on each call from the stored constructor values. run issues the GET and
 * unwraps the ResponseBody into a list read through getData, and start raises an exception when
 * run returns false.
 */
package com.teltario.newaa.webservice.api.country;

import android.content.Context;

import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.api.JsonFormatApi;
import com.teltario.newaa.webservice.item.ApiResult;
import com.teltario.newaa.webservice.item.ResponseBody;
import com.teltario.newaa.webservice.item.register.IndividualRegisterItem;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;

public class CountryCompanyV1Api extends JsonFormatApi {

  private List<IndividualRegisterItem.CompanyItem> mCountryCompanyItems;
  private String apiUrl = Util.PORTAL.PORTAL_URL + "country/company";
  private Context mContext;
  private Preference mPreference;
  private ResponseBody<List<IndividualRegisterItem.CompanyItem>> mCountryCompanyResponse;
  private String mKeyword;
  private Integer mStateProvinceNo;

  public CountryCompanyV1Api(Context context, Integer stateProvinceNo, String keyword) {
    mContext = context;
    mPreference = new Preference(context);
    // Kept as an Integer, so a null value is accepted here but fails later, when the parameters
    // are built.
    mStateProvinceNo = stateProvinceNo;
    mKeyword = keyword;
  }

  public HashMap<String, String> getRequestUrlParams() {
    HashMap<String, String> urlParams = new HashMap<String, String>();
    // Integer.toString unboxes mStateProvinceNo, so a null value throws NullPointerException
    // inside run. run does not catch it, so it reaches the caller of start.
    urlParams.put("stateProvinceNo", Integer.toString(mStateProvinceNo));
    // No isOnlyApproved parameter is sent. For stateProvinceNo 7 and keyword "abc", the map holds
    // only stateProvinceNo=7 and the escaped keyword.
    urlParams.put("keyword", Util.urlEscape(mKeyword));
    return urlParams;
  }

  @Override
  public Object getData() {
    return mCountryCompanyItems;
  }

  @Override
  public boolean run() throws Exception {
    boolean runResult = false;

    ApiResult resultItem = null;

    try {
      Type responseType = new TypeToken<ResponseBody<List<IndividualRegisterItem.CompanyItem>>>() {
      }.getType();

      resultItem = handleHttpStatus(mContext, this.callGetApi(apiUrl, getRequestHeaderParams(),
          getRequestUrlParams(), responseType));
      data_type = 0;
      return (resultItem != null && resultItem.getStatusCode() == HttpURLConnection.HTTP_OK);

    } catch (UnknownHostException e) {
      data_type = 1;
      e.printStackTrace();
    } finally {
      // On an UnknownHostException resultItem is still null, so this block is skipped and run
      // returns false.
      if (resultItem != null && resultItem.getStatusCode() == HttpURLConnection.HTTP_OK) {
        mCountryCompanyResponse = (ResponseBody<List<IndividualRegisterItem.CompanyItem>>) resultItem
            .getResult();
        if (null != mCountryCompanyResponse) {
          mCountryCompanyItems = mCountryCompanyResponse.getDataSets();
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
