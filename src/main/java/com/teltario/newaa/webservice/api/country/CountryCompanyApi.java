/*
 * Searches the companies of one country by keyword with a GET to country/company and exposes the
 * matching list through getData. The constructor stores the country number and keyword, and
 * getRequestUrlParams turns them into query parameters. run performs the call and unwraps the
 * ResponseBody, and start converts a failed run into an exception.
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

public class CountryCompanyApi extends JsonFormatApi {

  private List<IndividualRegisterItem.CompanyItem> mCountryCompanyItems;
  private String apiUrl = Util.PORTAL.PORTAL_URL + "country/company";
  private int mCountryNo;
  private Context mContext;
  private Preference mPreference;
  private ResponseBody<List<IndividualRegisterItem.CompanyItem>> mCountryCompanyResponse;
  private String mKeyword;

  public CountryCompanyApi(Context context, Integer countryNo, String keyword) {
    mContext = context;
    mPreference = new Preference(context);
    // The Integer argument is unboxed into an int here, so a null countryNo throws
    // NullPointerException when the object is built.
    mCountryNo = countryNo;
    mKeyword = keyword;
  }

  public HashMap<String, String> getRequestUrlParams() {
    HashMap<String, String> urlParams = new HashMap<String, String>();
    urlParams.put("countryNo", Integer.toString(mCountryNo));
    // The keyword passes through Util.urlEscape before it goes into the map. Approval filtering is
    // always sent as isOnlyApproved=false.
    urlParams.put("keyword", Util.urlEscape(mKeyword));
    urlParams.put("isOnlyApproved", Boolean.toString(false));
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
      // The status test is evaluated before the finally block, so the returned boolean and the
      // stored list agree. True means HTTP 200 was seen and the body, if present, has been
      // unwrapped.
      return (resultItem != null && resultItem.getStatusCode() == HttpURLConnection.HTTP_OK);

    } catch (UnknownHostException e) {
      data_type = 1;
      e.printStackTrace();
    } finally {
      if (resultItem != null && resultItem.getStatusCode() == HttpURLConnection.HTTP_OK) {
        mCountryCompanyResponse = (ResponseBody<List<IndividualRegisterItem.CompanyItem>>) resultItem
            .getResult();

        if (null != mCountryCompanyResponse) {
          // getDataSets supplies the company list. With a null body, the previous value stays in
          // place, which is null on a fresh object.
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
