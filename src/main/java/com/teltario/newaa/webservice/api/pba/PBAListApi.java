/*
 * Loads the PBA record list for an account and date range from the portal's pba endpoint, and
 * falls back to a locally cached copy when the host cannot be resolved. The constructor chosen
 * sets FilterType: the four-argument one gives a plain NORMAL listing, and the six-argument one a
 * SEARCH that adds customer name and phone. On a 200 reply in NORMAL mode, run saves the
 * serialized reply in the offline table under the key "pba/" plus the account id. When offline, it
 * reads that same entry and, for searches, filters it locally in place of the server query.
 * getData returns the resulting list after start or run.
 */
package com.teltario.newaa.webservice.api.pba;

import android.content.Context;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.teltario.newaa.database.NewAADatabase;
import com.teltario.newaa.database.entity.Offline;
import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.api.JsonFormatApi;
import com.teltario.newaa.webservice.item.ApiResult;
import com.teltario.newaa.webservice.item.ResponseBody;
import com.teltario.newaa.webservice.item.pba.PBAList;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PBAListApi extends JsonFormatApi {

    private String apiUrl = Util.PORTAL.PORTAL_URL + "pba";
    private Context mContext;
    private Preference mPreference;
    private String mAccountId;
    private String CustomerName;
    private String CustomerPhone;
    private String StartTime;
    private String EndTime;
    private int FilterType = Util.PBA_STATUS.NORMAL;
    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000, used to widen the end bound of
     * the offline date filter.
     */
    private long DAILY_MILLISECONDS = 24 * 60 * 60 * 1000;

    private ResponseBody<List<PBAList>> mPBAResponse;
    private List<PBAList> mPbalist;

    public PBAListApi(Context context, String accountId, String starttime, String endtime) {
        this.mContext = context;
        this.mAccountId = accountId;
        this.StartTime = starttime;
        this.EndTime = endtime;
        mPreference = new Preference(context);
        FilterType = Util.PBA_STATUS.NORMAL;
    }

    public PBAListApi(Context context, String accountId, String customerName, String customerPhone, String startTime, String endTime) {
        this.mContext = context;
        this.mAccountId = accountId;
        mPreference = new Preference(context);
        this.CustomerName = customerName;
        this.CustomerPhone = customerPhone;
        this.StartTime = startTime;
        this.EndTime = endTime;
        FilterType = Util.PBA_STATUS.SEARCH;
    }

    @Override
    public Object getData() {
        return mPbalist;
    }

    @Override
    public boolean run() throws Exception {
        boolean result = false;
        ApiResult response = null;
        // Holds the cached JSON on the offline path and the re-serialized reply on the online
        // path.
        String result_str = "";
        try {
            Type type = new TypeToken<ResponseBody<List<PBAList>>>() { }.getType();
            response = handleHttpStatus(mContext, callGetApi(this.apiUrl,
                    this.getRequestHeaderParams(Preference.getSessionToken(), Preference.getNewSessionToken()),
                    this.getRequestUrlParams(FilterType), type));
            data_type = 0;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            // The lookup uses only the account key, not the dates stored with the entry. Since
            // only NORMAL results are written here, the entry holds the last full listing for the
            // account.
            result_str = NewAADatabase.getInstance(mContext).getOfflineDao().getOfflineData("pba/" + mAccountId);
            mPBAResponse = new Gson().fromJson(result_str, new TypeToken<ResponseBody<List<PBAList>>>() { }.getType());
            // When parsing yields null, as when no entry is stored, the call ends with false. The
            // finally block then does nothing, because response is still null.
            if (mPBAResponse == null) {
                return false;
            }
            mPbalist = mPBAResponse.getDataSets();
            // In SEARCH mode the cached list is narrowed in three steps: by name, then phone, then
            // date. An empty name or phone skips its step.
            if (FilterType != Util.PBA_STATUS.NORMAL) {
                List<PBAList> recordWithNameList;
                List<PBAList> recordWithPhoneList = new ArrayList<>();
                List<PBAList> recordList = mPbalist;
                // This is a case-insensitive substring match on the customer name, and records
                // with a null or empty name are dropped. For example, searching "li" keeps a
                // record named "Alice".
                if (!CustomerName.equals("")) {
                    recordWithNameList = Stream.of(recordList).filter(pbaList -> {
                        return pbaList.getCustomerName() != null && !pbaList.getCustomerName().equals("");
                    }).filter(pbaList -> {
                        return pbaList.getCustomerName().toLowerCase().contains(CustomerName.toLowerCase());
                    }).collect(Collectors.toList());
                } else {
                    recordWithNameList = recordList;
                }
                // The same rule is applied to the phone, on the records that survived the name
                // step.
                recordWithPhoneList = !CustomerPhone.equals("") ? Stream.of(recordWithNameList).filter(pbaList -> {
                    return pbaList.getPhone() != null && !pbaList.getPhone().equals("");
                }).filter(pbaList -> {
                    return pbaList.getPhone().toLowerCase().contains(CustomerPhone.toLowerCase());
                }).collect(Collectors.toList()) : recordWithNameList;

                // Record times and both bounds are parsed as longs, and the end bound gets one
                // extra day. With EndTime 1,000,000, records up to 87,400,000 pass. A non-numeric
                // value makes parseLong throw NumberFormatException.
                recordList = Stream.of(recordWithPhoneList).filter(pbaList -> Long.parseLong(pbaList.getTimeLong()) >= Long.parseLong(StartTime))
                        .filter(pbaList -> Long.parseLong(pbaList.getTimeLong()) <= Long.parseLong(EndTime) + DAILY_MILLISECONDS).collect(Collectors.toList());
                mPbalist = recordList;
            }
            // Marks the data as cached and reports success, so start does not throw.
            data_type = 1;
            // cached data counts as a successful load
            result = true;
        } finally {
            // Runs after both paths but acts only on a 200 reply from the network call, since
            // response is null whenever the offline branch ran.
            if (response != null && response.getStatusCode() == 200) {
                result = true;
                result_str = new Gson().toJson(response.getResult());

                // store the online result as offline data
                if (data_type == 0) {
                    // Only unfiltered listings are cached, so a later offline search filters the
                    // full list rather than an earlier search's subset.
                    if (FilterType == Util.PBA_STATUS.NORMAL) {
                        //online list
                        String oldstring = "";
                        Offline offline = new Offline();
                        oldstring = NewAADatabase.getInstance(mContext).getOfflineDao().getOfflineData("pba/" + mAccountId);
                        offline.setWebServiceName("pba/" + mAccountId);
                        // The request URL column stores the two time strings joined with no
                        // separator.
                        offline.setRequestUrl(StartTime + EndTime);
                        offline.setResult(result_str);
                        // A new row is inserted when nothing is stored for the key. Otherwise the
                        // existing row's id is copied onto the new entity before the insert, so
                        // the insert targets that row.
                        if (oldstring == null || oldstring.equals("")) {
                            NewAADatabase.getInstance(mContext).getOfflineDao().insert(offline);
                        } else {
                            offline.setId(NewAADatabase.getInstance(mContext).getOfflineDao().getOfflineDataId("pba/" + mAccountId));
                            NewAADatabase.getInstance(mContext).getOfflineDao().insert(offline);
                        }
                    }
                    // The list comes from the reply object itself, not from the JSON just stored.
                    mPBAResponse = (ResponseBody<List<PBAList>>) response.getResult();
                    if (mPBAResponse != null) {
                        mPbalist = mPBAResponse.getDataSets();
                    }
                }
            }
        }
        return result;
    }

    /**
     * NORMAL sends only startDate and endDate. SEARCH also sends the name and phone, passed
     * through Util.urlEscape.
     */
    private HashMap<String, String> getRequestUrlParams(int type) {
        if (type == Util.PBA_STATUS.NORMAL) {
            HashMap<String, String> urlParams = new HashMap<>();
            urlParams.put("startDate", String.valueOf(StartTime));
            urlParams.put("endDate", String.valueOf(EndTime));
            return urlParams;
        } else {
            HashMap<String, String> urlParams = new HashMap<>();
            urlParams.put("startDate", String.valueOf(StartTime));
            urlParams.put("endDate", String.valueOf(EndTime));
            urlParams.put("customerName", Util.urlEscape(CustomerName));
            urlParams.put("phone", Util.urlEscape(CustomerPhone));
            return urlParams;
        }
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
}
