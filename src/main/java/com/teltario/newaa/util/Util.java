package com.teltario.newaa.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.teltario.newaa.ErrorStateCodeException;
import com.teltario.newaa.R;
import com.teltario.newaa.account.SignInActivity;
import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.swagger.codegen.ApiException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared static helpers: server addresses, logging, dialogs, session, JSON, date/time, query
 * throttling, per-account database file names and serial-number checks.
 */
public class Util {
    private static final String TAG = "iChannel";

    /**
     * Base of a stand-in server, e.g. "http://127.0.0.1:18080/", from the system property
     * "newaa.server"; null in a real install. Every server base below derives from it, and none
     * is a compile-time constant, so API classes that copy a base at class init read it here.
     */
    public static final String SERVER = System.getProperty("newaa.server");

    private static final String DATE_TIME_FORMAT = "yyyy/MM/dd HH:mm:ss";
    private static final String HQ_TIME_ZONE = "GMT+08:00";
    /**
     * Hour of day at which throttled queries may run again.
     */
    private static final int NEXT_QUERY_HOUR = 11;
    /**
     * Start of a Map.toString() text, e.g. "{code=".
     */
    private static final Pattern MAP_TEXT = Pattern.compile("^\\{\\s*[A-Za-z0-9_]+=");
    private static final Pattern MAP_KEY = Pattern.compile("(^|, )([A-Za-z0-9_]+)=");

    /**
     * "https://host/" in a real install; with a stand-in server the host becomes the first path
     * segment, e.g. "http://127.0.0.1:18080/host/".
     */
    public static String hostUrl(String host) {
        return SERVER == null ? "https://" + host + "/" : SERVER + host + "/";
    }

    public static class PORTAL {
        /**
         * REST portal base, ends with "/".
         */
        public static final String PORTAL_URL = hostUrl("portal.vendor.example");
    }

    public static class AUTH {
        /**
         * Legacy JSON service base, ends with "/".
         */
        public static final String AUTH_URL = hostUrl("ichannel.vendor.example");
    }

    public static class PBA_IMAGE_LIST {
        /**
         * Image server base, ends with "/"; callers append filePath + "/" + guid.
         */
        public static final String URL = hostUrl("image.vendor.example");
    }

    public static class PBA_STATUS {
        public static final int NORMAL = 0;
        public static final int SEARCH = 1;
    }

    public static class PBA_GROUP_TYPE {
        public static final int PBA_HEADER = 0;
    }

    public static String getPortalUrl() {
        return PORTAL.PORTAL_URL;
    }

    /**
     * Base path of the generated AA client, which appends paths starting with "/", so no
     * trailing slash.
     */
    public static String getAAUrl() {
        String url = hostUrl("aa.vendor.example");
        return url.substring(0, url.length() - 1);
    }

    public static String getDealRegUrl(Activity activity) {
        new Preference(activity);
        return hostUrl("dealreg.vendor.example") + "deal-registration?country=" + urlEscape(Preference.getCountry());
    }

    /**
     * type 1 = terms of use, 2 = privacy policy. A null countryId uses the stored country.
     */
    public static String getOfficalNoticeUrl(int type, String countryId) {
        String country = countryId == null ? Preference.getCountry() : countryId;
        String page = type == 1 ? "terms-of-use" : "privacy-policy";
        return hostUrl("www.vendor.example") + "notice/" + page + "?country=" + urlEscape(country);
    }

    /**
     * HTML link to the notice of the given type (1 = terms of use, 2 = privacy policy).
     */
    public static String getPrivacyOfficalUrl(Context context, int type) {
        String label = context.getString(type == 1 ? R.string.official_notice_terms_of_use
                : R.string.official_notice_privacy_policy);
        return "<a href=\"" + getOfficalNoticeUrl(type, null) + "\">" + label + "</a>";
    }

    /**
     * Path under AUTH_URL of the assignment list for a role ("P" promoter, others merchandiser);
     * also the offline cache key.
     */
    public static String getAssignment(String role) {
        return "P".equals(role) ? "iAa/json/promoterAssignment" : "iAa/json/merchandiserAssignment";
    }

    /**
     * Path under AUTH_URL of the attendance records for a role; also the offline cache key.
     */
    public static String getAttendance(String role) {
        return "P".equals(role) ? "iAa/json/promoterAttendance" : "iAa/json/merchandiserAttendance";
    }

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void toggleView(View view, boolean show) {
        if (view != null) {
            view.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A connection that is still being set up already counts as online.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null) {
            return false;
        }
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public static void showProgress(ProgressDialog progressDialog, String msg) {
        progressDialog.setMessage(msg);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * A null title shows the message alone.
     */
    public static void showAlrtDlg(Context context, String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(msg);
        builder.setPositiveButton(context.getString(R.string.ok_button), null);
        builder.show();
    }

    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().densityDpi / 160f;
    }

    /**
     * Wraps an HTML body into a page that fits the WebView width.
     */
    public static String getHtmlData(String bodyHTML) {
        String head = "<head>"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">"
                + "<style>img{max-width:100%;height:auto;} body{word-wrap:break-word;}</style>"
                + "</head>";
        return "<html>" + head + "<body>" + bodyHTML + "</body></html>";
    }

    /**
     * Display name of a prize product name; null gives "".
     */
    public static String productNameConvert(Context context, String productName) {
        if (productName == null) {
            return "";
        }
        return productName.trim();
    }

    /**
     * Pairs keys[i] with values[i] in array order; the result is a LinkedHashMap.
     */
    public static Map<String, String> toMap(CharSequence[] keys, CharSequence[] values) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        int size = Math.min(keys.length, values.length);
        for (int i = 0; i < size; i++) {
            map.put(keys[i].toString(), values[i].toString());
        }
        return map;
    }

    /**
     * Scan times are taken from the device clock, so when automatic time is off the user is
     * asked to turn it on in the date settings.
     */
    public static void setAutomaticTime(final Activity activity) {
        if (Settings.Global.getInt(activity.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.dlg_auto_time_title));
        builder.setMessage(activity.getString(R.string.dlg_auto_time_desc));
        builder.setCancelable(false);
        builder.setPositiveButton(activity.getString(R.string.ok_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
            }
        });
        builder.show();
    }

    /**
     * Session-expired dialog; OK logs the user out.
     */
    public static void createLogoutDlg(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.dlg_connection_expire));
        builder.setCancelable(false);
        builder.setPositiveButton(context.getString(R.string.ok_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (context instanceof Activity) {
                    logOut((Activity) context);
                }
            }
        });
        builder.show();
    }

    /**
     * Dialog for a server state code "-1" to "-9".
     */
    public static void createErrorStateDlg(Context context, String stateCode) {
        String msg;
        if ("-1".equals(stateCode) || "-2".equals(stateCode)) {
            msg = context.getString(R.string.web_api_state_error_1_2);
        } else if ("-4".equals(stateCode)) {
            msg = context.getString(R.string.web_api_state_error_4);
        } else if ("-5".equals(stateCode)) {
            msg = context.getString(R.string.web_api_state_error_5);
        } else if ("-6".equals(stateCode)) {
            msg = context.getString(R.string.web_api_state_error_6);
        } else if ("-7".equals(stateCode) || "-8".equals(stateCode) || "-9".equals(stateCode)) {
            msg = context.getString(R.string.web_api_state_error_7_8_9);
        } else {
            msg = context.getString(R.string.web_api_state_error_other);
        }
        showErrorDlg(context, msg + "\n(Error code: " + stateCode + ")");
    }

    /**
     * Dialog for an HTTP status other than 200.
     */
    public static void createHttpStatusCodeErrorDialog(Context context, int statusCode) {
        String msg;
        if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
            msg = context.getString(R.string.web_api_state_error_4);
        } else if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED || statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
            msg = context.getString(R.string.dlg_connection_expire);
        } else if (statusCode >= HttpURLConnection.HTTP_INTERNAL_ERROR) {
            msg = context.getString(R.string.cannot_connect_to_server_err);
        } else {
            msg = context.getString(R.string.web_api_state_error_1_2);
        }
        showErrorDlg(context, msg + "\n(Error code: " + statusCode + ")");
    }

    private static void showErrorDlg(Context context, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);
        builder.setPositiveButton(context.getString(R.string.ok_button), null);
        builder.show();
    }

    /**
     * An HTTP error reply becomes an ErrorStateCodeException (HTTP status as the state code, body
     * as the result), as JsonFormatApi.handleHttpStatus does. An ApiException without a status
     * (code 0, no reply) is left to the caller.
     */
    public static void handleHttpStatusCode(ApiException e) throws ErrorStateCodeException {
        int code = e.getCode();
        if (code != 0 && code != HttpURLConnection.HTTP_OK) {
            throw new ErrorStateCodeException(String.valueOf(code), 0, e.getResponseBody());
        }
    }

    /**
     * Drops the login and opens the sign-in screen as a new task. The country and the values
     * getNewsChannel reads are kept. A second call on the same, already finishing, activity does
     * nothing.
     */
    public static void logOut(Activity activity) {
        if (activity.isFinishing()) {
            return;
        }
        new Preference(activity).setLogin(false);
        Intent intent = new Intent(activity, SignInActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static String getUserAccount(Context context) {
        new Preference(context);
        return Preference.getLoginId();
    }

    /**
     * FCM topic of the news for the stored country.
     */
    public static String getNewsChannel() {
        return "news_" + Preference.getCountry();
    }

    /**
     * Turns a Map.toString() text such as "{code=1.0, message=Bad data}" into JSON
     * ({"code":1,"message":"Bad data"}). JSON input is returned as it is; other text becomes
     * {"message": text}.
     */
    public static String ParseStringToJson(String str) {
        JSONObject json = new JSONObject();
        if (str == null) {
            return json.toString();
        }
        String text = str.trim();
        // org.json also accepts "key=value" pairs, so the map form is tested first.
        if (!MAP_TEXT.matcher(text).find()) {
            try {
                new JSONObject(text);
                return text;
            } catch (JSONException ignored) {
            }
        }
        try {
            String body = text;
            if (body.startsWith("{") && body.endsWith("}")) {
                body = body.substring(1, body.length() - 1);
            }
            List<int[]> keys = findTopLevelKeys(body);
            if (keys.isEmpty()) {
                json.put("message", text);
                return json.toString();
            }
            for (int i = 0; i < keys.size(); i++) {
                int[] key = keys.get(i);
                int valueEnd = i + 1 < keys.size() ? keys.get(i + 1)[0] : body.length();
                String name = body.substring(key[1], key[2]);
                String value = body.substring(key[2] + 1, valueEnd);
                json.put(name, toJsonValue(value));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Each entry is {segment start, name start, name end} of a "key=" at bracket depth 0.
     */
    private static List<int[]> findTopLevelKeys(String body) {
        List<int[]> keys = new ArrayList<>();
        Matcher m = MAP_KEY.matcher(body);
        while (m.find()) {
            if (depthAt(body, m.start()) == 0) {
                keys.add(new int[]{m.start(), m.start(2), m.end(2)});
            }
        }
        return keys;
    }

    private static int depthAt(String s, int end) {
        int depth = 0;
        for (int i = 0; i < end; i++) {
            char c = s.charAt(i);
            if (c == '{' || c == '[') {
                depth++;
            } else if (c == '}' || c == ']') {
                depth--;
            }
        }
        return depth;
    }

    private static Object toJsonValue(String value) {
        if ("null".equals(value)) {
            return JSONObject.NULL;
        }
        if ("true".equals(value) || "false".equals(value)) {
            return Boolean.valueOf(value);
        }
        try {
            double d = Double.parseDouble(value);
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < Long.MAX_VALUE) {
                return (long) d;
            }
            return d;
        } catch (NumberFormatException e) {
            return value;
        }
    }

    /**
     * "" when the object is null, the key is missing or its value is JSON null.
     */
    public static String getStringFromJsonObj(JSONObject jsonObj, String key) {
        if (jsonObj == null || jsonObj.isNull(key)) {
            return "";
        }
        try {
            return jsonObj.getString(key);
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * null when the object is null or the key is missing or not an object.
     */
    public static JSONObject getJsonObjFromJsonObj(JSONObject jsonObj, String key) {
        if (jsonObj == null) {
            return null;
        }
        return jsonObj.optJSONObject(key);
    }

    /**
     * An empty array when the object is null or the key is missing or not an array.
     */
    public static JSONArray getJsonArrayFromJsonObj(JSONObject jsonObj, String key) {
        JSONArray array = jsonObj == null ? null : jsonObj.optJSONArray(key);
        return array == null ? new JSONArray() : array;
    }

    public static JSONObject getJsonObjFromJsonArray(JSONArray jsonArray, int index) {
        if (jsonArray == null) {
            return null;
        }
        return jsonArray.optJSONObject(index);
    }

    /**
     * [{"message": msg}], which JsonFormatApi.isStateError reads.
     */
    public static JSONArray MessageArray(String msg) {
        JSONArray array = new JSONArray();
        array.put(MessageObject(msg));
        return array;
    }

    /**
     * {"message": msg}.
     */
    public static JSONObject MessageObject(String msg) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("message", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public static String convertStreamToString(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            reader.close();
            is.close();
        }
        return sb.toString();
    }

    /**
     * UTF-8 URL encoding for a query value; null gives "".
     */
    public static String urlEscape(String str) {
        if (str == null) {
            return "";
        }
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    /**
     * Today as "yyyy/MM/dd", device time zone.
     */
    public static String getDate() {
        return new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH).format(new Date());
    }

    /**
     * "yyyy/MM/dd HH:mm:ss" in the device time zone.
     */
    public static String getDate(Date date) {
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.ENGLISH).format(date);
    }

    /**
     * "yyyy/MM/dd HH:mm:ss" in the given time zone.
     */
    public static String getDate(Date date, TimeZone timeZone) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.ENGLISH);
        sdf.setTimeZone(timeZone);
        return sdf.format(date);
    }

    /**
     * Epoch milliseconds of a local "yyyy/MM/dd HH:mm:ss" ("-" between date parts is accepted
     * too); 0 when the text cannot be parsed.
     */
    public static long getTimeStampMillis(String dateTime) {
        if (dateTime == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.ENGLISH)
                    .parse(dateTime.trim().replace('-', '/')).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * "yyyy/MM/dd" of epoch milliseconds, device time zone.
     */
    public static String getDateFromTimeStamp(long timeStamp) {
        return new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH).format(new Date(timeStamp));
    }

    /**
     * Now as "yyyy/MM/dd HH:mm:ss", device time zone; sorts in time order as text.
     */
    public static String getTime() {
        return getDate(new Date());
    }

    /**
     * Now as "yyyy/MM/dd HH:mm:ss" in GMT+8.
     */
    public static String getHQTime() {
        return getDate(new Date(), TimeZone.getTimeZone(HQ_TIME_ZONE));
    }

    /**
     * This month as "yyyy/MM".
     */
    public static String getMonth() {
        return new SimpleDateFormat("yyyy/MM", Locale.ENGLISH).format(new Date());
    }

    /**
     * GMT+8 "yyyy/MM/dd HH:mm:ss" to the same form in the device time zone; "" when the text
     * cannot be parsed.
     */
    public static String toLocalTime(String hqTime) {
        SimpleDateFormat hqFormatter = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.ENGLISH);
        hqFormatter.setTimeZone(TimeZone.getTimeZone(HQ_TIME_ZONE));
        try {
            return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.ENGLISH).format(hqFormatter.parse(hqTime));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A unique id per call.
     */
    public static String getTxId() {
        return UUID.randomUUID().toString();
    }

    /**
     * True when no next time is stored for the key or that time has come.
     */
    public static boolean needToQuery(String key) {
        return System.currentTimeMillis() >= Preference.getNextQueryTime(key);
    }

    /**
     * Stores the next 11:00 AM (device time) as the next time the key may be queried.
     */
    public static void updateNextQueryTime(String key) {
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, NEXT_QUERY_HOUR);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        if (next.getTimeInMillis() <= System.currentTimeMillis()) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        Preference.updateNextQueryTime(key, next.getTimeInMillis());
    }

    /**
     * Base of every per-account database file name.
     */
    public static String getDefaultTableName(Context context) {
        return "newaa_" + getUserAccount(context);
    }

    public static String getTableName(Context context) {
        return getDefaultTableName(context) + "_productlist";
    }

    public static String getClockInTableName(Context context) {
        return getDefaultTableName(context) + "_clockin";
    }

    public static String getTaskDbName(Context context) {
        return getDefaultTableName(context) + "_task_upload";
    }

    public static String getDataSdkTableName(Context context) {
        return getDefaultTableName(context) + "_data_sdk";
    }

    public static String getPPTableName(Context context) {
        return getDefaultTableName(context) + "_pp_list";
    }

    public static String getInventoryTableName(Context context) {
        return getDefaultTableName(context) + "_inventory_list";
    }

    /**
     * Vendor serial: letters and digits only, at least one letter, 12 or 15 long, third
     * character a letter.
     */
    public static boolean isValidSerialNo(String sn) {
        return isalnum(sn) && isContainAlpha(sn)
                && (sn.length() == 12 || sn.length() == 15)
                && SnValidator.isAlphabet(sn.charAt(2));
    }

    public static boolean isalnum(String str) {
        return str != null && str.matches("[A-Za-z0-9]+");
    }

    public static boolean isContainAlpha(String str) {
        return str != null && str.matches(".*[A-Za-z].*");
    }

    public static boolean isdigit(String str) {
        return str != null && str.matches("[0-9]+");
    }
}
