/*
 * Sends JSON requests to the web service and turns the replies into values the API subclasses use.
 * Stream readers unwrap a "state"/"result" envelope and throw on error states, while the
 * connection calls pack the HTTP status, an optional state code and a Gson-built body into an
 * ApiResult that subclasses pass to handleHttpStatus. The header builders put two stored tokens
 * under "api_key" and "apikey". Unless told not to, they first run checkAccessTokenValid, which
 * refreshes the new session token in Preference through callGetApi with the check turned off.
 */
package com.teltario.newaa.webservice.api;

import android.app.Activity;
import android.content.Context;

import com.teltario.newaa.ErrorStateCodeException;
import com.teltario.newaa.SessionTimeOutException;
import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.item.ApiResult;
import com.teltario.newaa.webservice.item.account.LoginInfoItem;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonFormatApi extends BaseApi {
    /**
     * Returns a new map on each call, so the overloads can add their keys without sharing state
     * between requests.
     */
    protected HashMap<String, String> getRequestHeaderParams() {
        HashMap<String, String> requestParams = new HashMap();
        requestParams.put("Content-Type", "application/json");
        return requestParams;
    }

    protected HashMap<String, String> getRequestHeaderParams(String api_key) {
        return getRequestHeaderParams(api_key, Preference.getNewSessionToken(), true);
    }

    protected HashMap<String, String> getRequestHeaderParams(String api_key, String newapi_key) {
        return getRequestHeaderParams(api_key, newapi_key, true);
    }

    /**
     * With isCheck true the token refresh may run first; checkAccessTokenValid passes false, so
     * building the headers for its own request does not start another refresh. The first argument
     * goes out as "api_key" and the second as "apikey".
     */
    protected HashMap<String, String> getRequestHeaderParams(String api_key, String newapi_key, boolean isCheck) {
        if (isCheck) {
            checkAccessTokenValid(api_key, newapi_key);
        }
        HashMap<String, String> requestParams = getRequestHeaderParams();
        requestParams.put("api_key", api_key);
        requestParams.put("apikey", newapi_key);
        return requestParams;
    }

    /**
     * Reads the whole stream as text. A body of exactly "session timeout" throws
     * SessionTimeOutException; any other body must be a JSON object with a "state" string. States
     * -1, -2 and -4 to -9 throw ErrorStateCodeException, and "0" returns the "result" array. Any
     * other state, e.g. "-3", returns Util.MessageArray("state_error: -3"), whose text is what
     * isStateError looks for. A null stream or any JSON error gives null.
     */
    protected JSONArray getJSONArrayFromInputStream(InputStream is) throws SessionTimeOutException, ErrorStateCodeException {
        if (is != null) {
            try {
                String result = getStringFromInputStream(is);
                if (result.equals("session timeout")) {
                    throw new SessionTimeOutException();
                } else {
                    JSONObject jsonResult = new JSONObject(result);
                    // A missing "state" key throws JSONException here, so the method returns null
                    // rather than the body.
                    String stateCode = jsonResult.getString("state");
                    if (stateCode.equals("-1")
                            || stateCode.equals("-2")
                            || stateCode.equals("-4")
                            || stateCode.equals("-5")
                            || stateCode.equals("-6")
                            || stateCode.equals("-7")
                            || stateCode.equals("-8")
                            || stateCode.equals("-9")) {

                        // Only these three codes also unsubscribe the device from the news topic
                        // before the exception is thrown.
                        if(stateCode.equals("-7")
                                || stateCode.equals("-8")
                                || stateCode.equals("-9")){
                            String groupId = Util.getNewsChannel();
                            FirebaseMessaging.getInstance().unsubscribeFromTopic(groupId);
                        }

                        throw new ErrorStateCodeException(stateCode);
                    } else if (stateCode.equals("0")) {
                        return jsonResult.getJSONArray("result");
                    } else {
                        Util.log("getJSONArrayFromInputStream state = " + stateCode);
                        return Util.MessageArray("state_error: " + stateCode);
                    }
                }
            } catch (JSONException e) {
                // Parse failures are swallowed, so callers must treat null as failure.
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }

    }

    /**
     * Works like getJSONArrayFromInputStream with objects in place of arrays, except that a JSON
     * object lacking "state" is returned whole instead of ending in null.
     */
    protected JSONObject getJSONObjFromInputStream(InputStream is) throws SessionTimeOutException, ErrorStateCodeException {
        if (is != null) {
            try {
                String result = getStringFromInputStream(is);
                if (result.equals("session timeout")) {
                    throw new SessionTimeOutException();
                } else {
                    JSONObject jsonResult = new JSONObject(result);
                    if(jsonResult.has("state")) {
                        String stateCode = jsonResult.getString("state");
                        if (stateCode.equals("-1")
                                || stateCode.equals("-2")
                                || stateCode.equals("-4")
                                || stateCode.equals("-5")
                                || stateCode.equals("-6")
                                || stateCode.equals("-7")
                                || stateCode.equals("-8")
                                || stateCode.equals("-9")) {

                            if(stateCode.equals("-7")
                                    || stateCode.equals("-8")
                                    || stateCode.equals("-9")){
                                String groupId = Util.getNewsChannel();
                                FirebaseMessaging.getInstance().unsubscribeFromTopic(groupId);
                            }

                            throw new ErrorStateCodeException(stateCode);
                        } else if (stateCode.equals("0")) {
                            return jsonResult.getJSONObject("result");
                        } else {
                            Util.log("getJSONObjFromInputStream state = " + stateCode);
                            return Util.MessageObject("state_error: " + stateCode);
                        }
                    }else{
                        return jsonResult;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }

    }

    /**
     * Builds an ApiResult for any HTTP outcome. The status code and message are always stored. If
     * the body parses as a JSON object, its "state" is stored as an int, and the body becomes a
     * Gson object of resultType on 2xx or stays text otherwise. A body that is not a JSON object,
     * such as an array or plain text, stays text even on 2xx. A non-numeric "state" throws
     * NumberFormatException, which is not caught here and reaches the caller.
     */
    private <T> ApiResult genApiResult(HttpURLConnection conn, Type resultType) throws Exception {
        ApiResult result = new ApiResult<>();

        InputStream is;
        // HttpURLConnection throws from getInputStream for error statuses, so the error body is
        // read from getErrorStream instead.
        try {
            is = conn.getInputStream();
        } catch (Exception e) {
            is = conn.getErrorStream();
        }
        String statusMsg = conn.getResponseMessage();
        int statusCode = conn.getResponseCode();

        String jsonString = getStringFromInputStream(is);
        result.setStatusCode(statusCode);
        result.setStatusMessage(statusMsg);

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject.has("state")) {
                result.setStateCode(Integer.parseInt(jsonObject.getString("state")));
            }
            // An error body keeps its text, so handleHttpStatus hands the server's message on
            // whatever type a success would have.
            Object jsonResult = statusCode / 100 == 2 ? new Gson().fromJson(jsonString, resultType) : jsonString;
            result.setResult(jsonResult);
        } catch (JSONException je) {
            result.setResult(jsonString);
        }

        return result;
    }

    /**
     * Appends each parameter as key=value& and drops the last "&". For {a=1, b=2} the URL gains
     * "?a=1&b=2" or "?b=2&a=1", since HashMap order is not insertion order. Keys and values are
     * appended as given. An empty map leaves the URL unchanged, and a null map throws
     * NullPointerException.
     */
    public <T> ApiResult callGetApi(String urlString, HashMap<String, String> headerParam, HashMap<String, String> param, Type resultType) throws Exception {
        String urlParam = "";
        for (String key : param.keySet()) {
            urlParam += key + "=" + param.get(key) + "&";
        }
        if (!"".equals(urlParam)) {
            urlString += "?" + urlParam.substring(0, urlParam.length() - 1);
        }
        HttpURLConnection conn = getHttpUrlConnection(urlString, "GET", headerParam);
        return genApiResult(conn, resultType);
    }

    /**
     * A non-null body is written as UTF-8 before genApiResult reads the reply; a null body sends
     * none.
     */
    public <T> ApiResult callPostApi(String urlString, HashMap<String, String> headerParam, String body, Type resultType) throws Exception {
        HttpURLConnection conn = getHttpUrlConnection(urlString, "POST", headerParam);
        if (body != null) {
            conn.getOutputStream().write(body.getBytes("UTF-8"));
        }
        return genApiResult(conn, resultType);
    }

    public <T> ApiResult callPutApi(String urlString, HashMap<String, String> headerParam, String body,
                                    HashMap<String, String> param, Type resultType) throws Exception {
        String urlParam = "";
        for (String key : param.keySet()) {
            urlParam += key + "=" + param.get(key) + "&";
        }
        if (!"".equals(urlParam)) {
            urlString += "?" + urlParam.substring(0, urlParam.length() - 1);
        }
        HttpURLConnection conn = getHttpUrlConnection(urlString, "PUT", headerParam);
        if (body != null) {
            conn.getOutputStream().write(body.getBytes("UTF-8"));
        }
        return genApiResult(conn, resultType);
    }

    /**
     * 2xx results pass through. A 401 does not throw: it posts a task to the UI thread that
     * unsubscribes from the news topic and shows the logout dialog, then returns the result, so
     * callers must still check the status code. Any other status throws with the HTTP code, the
     * state code and the body text. On a 401 the context must be an Activity, since it is cast to
     * one.
     */
    protected <T> ApiResult<T> handleHttpStatus(final Context context, ApiResult<T> apiResult) throws ErrorStateCodeException {
        if (apiResult.getStatusCode() / 100 != 2) {
            if (apiResult.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                final Activity activity = (Activity) context;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String groupId = Util.getNewsChannel();
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(groupId);
                        Util.createLogoutDlg(activity);
                    }
                });
            } else {
                throw new ErrorStateCodeException(String.valueOf(apiResult.getStatusCode()), apiResult.getStateCode(), apiResult.getResult().toString());
            }
        }
        return apiResult;
    }

    /**
     * Opens the connection with a 15-second connect timeout and a 60-second read timeout and
     * copies every header entry into it. Methods other than "GET" enable output, which
     * getOutputStream in callPostApi and callPutApi needs.
     */
    private HttpURLConnection getHttpUrlConnection(String urlstring, String method, HashMap<String, String> theHeader) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) (new URL(urlstring)).openConnection();
        conn.setReadTimeout(60000);
        conn.setConnectTimeout(15000);
        conn.setRequestMethod(method);

        if (method == "GET") {
            conn.setDoInput(true);
        } else {
            conn.setDoOutput(true);
        }

        for (String key : theHeader.keySet()) {
            conn.setRequestProperty(key, theHeader.get(key));
        }

        return conn;
    }

    /**
     * Checks whether the first element's "message" contains "state_error". An empty array makes
     * getJSONObject(0) throw, which is caught, so the result is false.
     */
    protected boolean isStateError(JSONArray jsonObject) {
        boolean isStateError = false;
        try {
            String messageStr = Util.getStringFromJsonObj(jsonObject.getJSONObject(0) ,"message");
            isStateError = (messageStr != null && messageStr.contains("state_error"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return isStateError;
    }
    /**
     * Runs the same test on a single object, matching the fallback of getJSONObjFromInputStream.
     */
    protected boolean isStateError(JSONObject jsonObject) {
        String messageStr = Util.getStringFromJsonObj(jsonObject ,"message");

        return (messageStr != null && messageStr.contains("state_error"));
    }

    /**
     * When Util.needToQuery says a "refresh_api_key" refresh is due, requests me/newtoken with the
     * check turned off. On HTTP 200 it stores the returned token and moves the next query time
     * forward. The result skips handleHttpStatus, so a 401 here shows no logout dialog. Every
     * exception is swallowed, and header building goes on with the given tokens.
     */
    private void checkAccessTokenValid(String api_key, String newapi_key){
        try {
            if (Util.needToQuery("refresh_api_key")){
                String url = Util.getPortalUrl() + "me/newtoken";
                Type resultType = new TypeToken<LoginInfoItem>() {}.getType();
                ApiResult apiResult = callGetApi(url, getRequestHeaderParams(api_key, newapi_key, false), new HashMap<String, String>(), resultType);
                if (apiResult != null && apiResult.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    Preference.setNewSessionToken(((LoginInfoItem)apiResult.getResult()).getToken());
                    Util.updateNextQueryTime("refresh_api_key");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
