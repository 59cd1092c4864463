/*
 * Fetches assignments for an account and month from an endpoint chosen by the user's role. The raw
 * response is cached under the role path plus mState, and that cache is read back when the host
 * cannot be resolved. For role "P", the response is a flat array of assignments, each carrying its
 * own BeginDate and EndDate. For other roles, it is an array of groups, each with its own dates
 * and a nested Assignments array. parseAssignments turns each assignment into an AssignmentItem
 * holding missions and their tasks, and stops at the first one whose begin month differs from the
 * month selected by mState.
 */
package com.teltario.newaa.webservice.api.assignment;

import android.content.Context;
import android.database.Cursor;

import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.JsonFormatApi;
import com.teltario.newaa.webservice.database.OfflineDbHelper;
import com.teltario.newaa.webservice.item.assignment.AssignmentItem;

import java.io.InputStream;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssignmentApi extends JsonFormatApi {
    public static final String LOG_TAG = "Assignments";

    private Context mContext;
    private Preference mPreference;
    private OfflineDbHelper mOfflineDbHelper;

    private String mAccount;
    private String mMonth;
    private String mState;
    private List<AssignmentItem> mList;
    private String mRole;
    private String apiUrl;

    public AssignmentApi(Context context, String account, String month, String state) {
        mContext = context;
        mAccount = account;
        mMonth = month;
        mState = state;
        mPreference = new Preference(mContext);
        // The role is read once here, so the endpoint, cache key and parse path stay fixed for
        // this instance even if the stored user type changes later.
        mRole = Preference.getUserType();
        apiUrl = Util.AUTH.AUTH_URL + Util.getAssignment(mRole);
        mOfflineDbHelper = OfflineDbHelper.getDb(mContext);
        mList = new ArrayList<AssignmentItem>();
    }

    @Override
    public Object getData() {
        return mList;
    }

    private String getRequestBody() {
        JSONObject params = new JSONObject();
        try {
            params.put("Account", mAccount);
            params.put("Month", mMonth);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params.toString();
    }

    @Override
    public boolean run() throws Exception {
        JSONArray result = null;
        try {
            InputStream inputStream = ApiUtils.getInputStreamFromUrl(apiUrl, getRequestHeaderParams(Preference.getSessionToken()), getRequestBody());
            result = getJSONArrayFromInputStream(inputStream);
            // data_type is set here but not read in this class; the cache update below does not
            // check it.
            data_type = 0;
        } catch (UnknownHostException ex) {
            ex.printStackTrace();
            //offline data
            Cursor cursor = mOfflineDbHelper.getData(Util.getAssignment(mRole)+mState, "_id DESC");
            if(cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = new JSONArray(cursor.getString(cursor.getColumnIndex("content")));
            }
            // Set even when no cached row exists; result then stays null, nothing is parsed and
            // run() returns false.
            data_type = 1;
            cursor.close();
        } finally {
            if (result != null) {
                //update offline data
                if (!isStateError(result)) {
                    // Runs for both live and cached results, so an offline read rewrites the same
                    // content under its own key.
                    mOfflineDbHelper.update(Util.getAssignment(mRole)+mState, result.toString(), Util.getAssignment(mRole)+mState);
                }
                Util.log(LOG_TAG,result.toString());
                // These two checks compare the whole serialized array, so only these exact shapes
                // are skipped. Either one leaves mList empty while run() still returns true.
                if (result.toString().equals("[{\"Missions\":[{\"Tasks\":[]}]}]")) {
                    // no assignments to parse
                } else if(result.toString().equals("[{\"message\":\"No data !!\"}]")){
                    // no data to parse
                }
                else if (!isStateError(result)) {
                    // "P" passes dates as null and user as true, so each assignment supplies its
                    // own dates.
                    if(mRole.equals("P")){
                        parseAssignments(result,null,null,true);
                    }
                    else {
                        for(int i=0; i<result.length(); i++){
                            JSONObject jsonObject = result.getJSONObject(i);
                            // getString yields the nested array's JSON text, which is parsed back
                            // into an array. The group's dates are then passed to every assignment
                            // inside it.
                            JSONArray assignments = new JSONArray(jsonObject.getString("Assignments"));
                            parseAssignments(assignments,
                                    Util.getStringFromJsonObj(jsonObject, "BeginDate"),
                                    Util.getStringFromJsonObj(jsonObject, "EndDate"),
                                    false);
                        }
                    }
                }
            }
        }
        return (result == null) ? false : true;
    }

    @Override
    public int start() throws Exception {
        if (!this.run())
            throw new Exception();
        return 0;
    }

    /**
     * Any exception inside the loop is caught and printed. Items added before the failure stay in
     * mList, and the assignment being built when it failed is dropped because it is added only at
     * the end.
     */
    private void parseAssignments(JSONArray assignments, String beginDate, String endDate, boolean user){
        try {
            for (int i = 0; i < assignments.length(); i++) {
                ArrayList<AssignmentItem.Mission> missions = new ArrayList<AssignmentItem.Mission>();
                JSONObject jsonObject = assignments.getJSONObject(i);
                if(user){
                    beginDate = Util.getStringFromJsonObj(jsonObject, "BeginDate");
                    endDate = Util.getStringFromJsonObj(jsonObject, "EndDate");
                }
                // The loop breaks rather than continuing, so every later entry in this array is
                // skipped. With group dates, a group whose BeginDate fails is skipped entirely,
                // but run() still calls this method for the next group.
                if(!isMonthValid(beginDate))
                    break;
                String AssignedShopCompanyID = Util.getStringFromJsonObj(jsonObject, "AssignedShopCompanyID");
                String DealerShopName = Util.getStringFromJsonObj(jsonObject, "DealerShopName");
                String DealerShopAddress = Util.getStringFromJsonObj(jsonObject, "DealerShopAddress");
                String DealerLongitude = Util.getStringFromJsonObj(jsonObject, "DealerLongitude");
                String DealerLatitude = Util.getStringFromJsonObj(jsonObject, "DealerLatitude");
                String Subject = Util.getStringFromJsonObj(jsonObject, "Subject");
                String MissionsStr = Util.getStringFromJsonObj(jsonObject, "Missions");
                // Missions and Tasks are read as strings and reparsed into arrays, the same way as
                // Assignments in run().
                JSONArray Missions = new JSONArray(MissionsStr);
                for (int j = 0; j < Missions.length(); j++) {
                    ArrayList<AssignmentItem.Task> tasks = new ArrayList<AssignmentItem.Task>();
                    JSONObject mission = Missions.getJSONObject(j);
                    String TasksStr = Util.getStringFromJsonObj(mission, "Tasks");
                    String Product = Util.getStringFromJsonObj(mission, "Product");
                    JSONArray Tasks = new JSONArray(TasksStr);
                    for (int k = 0; k < Tasks.length(); k++) {
                        JSONObject task = Tasks.getJSONObject(k);
                        String TaskNo = Util.getStringFromJsonObj(task, "TaskNo");
                        String TaskDesc = Util.getStringFromJsonObj(task, "TaskDesc");
                        String TaskType = Util.getStringFromJsonObj(task, "TaskType");
                        String TaskStatus = Util.getStringFromJsonObj(task, "TaskStatus");
                        tasks.add(new AssignmentItem.Task(TaskNo, TaskDesc, TaskType, TaskStatus));
                    }
                    missions.add(new AssignmentItem.Mission(tasks, Product));
                }
                AssignmentItem item = new AssignmentItem(beginDate,
                        endDate,
                        AssignedShopCompanyID,
                        DealerShopName,
                        DealerShopAddress,
                        DealerLongitude,
                        DealerLatitude,
                        Subject,
                        missions);
                // An item is added only after all its missions and tasks parsed without error.
                mList.add(item);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Unlike the ArrangementApi check, this one never throws: a date that cannot be parsed,
     * including a missing one, returns false.
     */
    private boolean isMonthValid(String date){
        SimpleDateFormat fromUser = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy/MM", Locale.ENGLISH);
        String month, thisMonth;
        try {
            month = myFormat.format(fromUser.parse(date));
        }catch(Exception e){
            return false;
        }
        Calendar cal = Calendar.getInstance();
        // "L" compares against the previous month, "N" against the next, and "C" or any other
        // value against the current month.
        if (!mState.equals("C")) {
            if (mState.equals("L")) {
                cal.add(Calendar.MONTH, -1);
            } else if (mState.equals("N")) {
                cal.add(Calendar.MONTH, 1);
            }
        }
        thisMonth = myFormat.format(cal.getTime());

        return thisMonth.equals(month);
    }

}
