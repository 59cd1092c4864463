/*
 * Runs HTTP requests and turns their results into values: BaseApi runs become typed results, GET
 * and POST requests become response streams, the stored country becomes a regional path, and a URL
 * becomes a decoded bitmap. Two static fields hold the last response message and code. getResult
 * resets them before each api run, and the POST helpers overwrite them once a server replies, so a
 * caller reads them after a call throws. Because the fields are static, their values belong to
 * whichever call on any thread wrote last.
 */
package com.teltario.newaa.webservice;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.webservice.api.BaseApi;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ApiUtils {

    public static final String LOG_TAG = "ApiUtils";
    /**
     * Last status text, shared by every caller and read through getResponseMessage.
     */
    private static String responseMessage;
    private static int responseCode;

    public static String getResponseMessage(){
        return responseMessage;
    }
    public static int getResponseCode(){
        return responseCode;
    }

    /**
     * Sets the shared status to 401 with a fixed message, so code that checks getResponseCode
     * treats it the same as an unauthorized reply.
     */
    public static void setSessionTimeout(){
        responseCode = HttpURLConnection.HTTP_UNAUTHORIZED;
        responseMessage = "Session timeout";
    }


    /**
     * Casts the result of getResult, so a ClassCastException follows if the api's data is not a
     * String; getArrayListFromApi casts the same way.
     */
    public static String getStringFromApi(BaseApi api) throws Exception {
        return (String) getResult(api);
    }


    public static ArrayList getArrayListFromApi(BaseApi api) throws Exception {
        return (ArrayList) getResult(api);
    }

    public static Object getObjectFromApi(BaseApi api) throws Exception {
        return getResult(api);
    }

    /**
     * Holds the api's contract: a start() result of 0 means success.
     */
    private static Object getResult(BaseApi api) throws Exception {

        // Resets the status to the no-network default and code 0 first, so a failure that never
        // reaches a server still leaves a message to show.
        responseMessage = "Please Connect to Network";
        responseCode = 0;

        int taskId = api.start();

        if (taskId == 0) {
            return api.getData();
        } else {
            // The bare Exception carries no detail, so callers read getResponseMessage and
            // getResponseCode instead.
            throw new Exception();
        }
    }

    /**
     * Builds the query from urlParams in HashMap order, with keys and values appended as given.
     * For example, url ".../list" with {page=2} becomes ".../list?page=2", and an empty map leaves
     * the url unchanged.
     */
    public static InputStream getInputStreamFromGetUrl(String url, HashMap<String, String> headerParams, HashMap<String, String> urlParams)
            throws IOException {
        Set<String> headerSet = headerParams.keySet();
        Iterator<String> headerSetIterator = headerSet.iterator();

        String params = "";
        Set<String> urlParamsSet = urlParams.keySet();
        Iterator<String> urlParamsSetIterator = urlParamsSet.iterator();
        while (urlParamsSetIterator.hasNext()) {
            String key = urlParamsSetIterator.next();
            params += key + "=" + urlParams.get(key) + "&";
        }

        // Drop the trailing '&' before appending the query string
        if (!"".equals(params)) {
            url = url + "?" + params.substring(0, params.length() - 1);
        }
        URL url2 = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) url2.openConnection();
        // Waits up to 60 s between reads and 15 s to connect; the other stream helpers use the
        // same values, except the timeOut overload.
        conn.setReadTimeout(60000);
        conn.setConnectTimeout(15000);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);

        while (headerSetIterator.hasNext()) {
            String name = headerSetIterator.next();
            String value = headerParams.get(name);
            conn.setRequestProperty(name, value);
        }

        conn.connect();
        // For a status of 400 or above, getInputStream throws IOException to the caller; on
        // success the caller owns the stream and must close it.
        InputStream inputStream = conn.getInputStream();
        return inputStream;
    }

    /**
     * Plain GET with no headers or query; getBitmapFromUrl uses it.
     */
    public static InputStream getInputStreamFromUrl(String url) throws IOException {
        URL url2 = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) url2.openConnection();
        conn.setReadTimeout(60000);
        conn.setConnectTimeout(15000);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);

        conn.connect();
        InputStream inputStream = conn.getInputStream();
        return inputStream;
    }

    /**
     * POST whose body is params encoded as UTF-8; a null params sends no body.
     */
    public static InputStream getInputStreamFromUrl(String url, HashMap<String, String> headerParams,
                                                    String params) throws Exception {
        URL url2 = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) url2.openConnection();
        conn.setReadTimeout(60000);
        conn.setConnectTimeout(15000);
        conn.setRequestMethod("POST");

        Set<String> headerSet = headerParams.keySet();
        Iterator<String> headerSetIterator = headerSet.iterator();
        while (headerSetIterator.hasNext()) {
            String key = headerSetIterator.next();
            conn.setRequestProperty(key, headerParams.get(key));
        }

        conn.setDoOutput(true);
        if (params != null) {
            conn.getOutputStream().write(params.getBytes("UTF-8"));
        }

        // The first getResponseCode call sends the request and reads the status line; the later
        // calls reuse that result.
        Log.i(LOG_TAG, "url: " + url2 + ", Response Code:" + conn.getResponseCode()
                + ", Response Message:" + conn.getResponseMessage());

        // Stored before getInputStream, which throws for 4xx and 5xx, so a caller that catches the
        // exception can still read the server's code and message.
        responseMessage = conn.getResponseMessage();
        responseCode = conn.getResponseCode();

        InputStream inputStream = conn.getInputStream();
        return inputStream;
    }

    /**
     * Same POST as the overload above, but timeOut milliseconds is used for both connect and read,
     * and params must not be null.
     */
    public static InputStream getInputStreamFromUrl(String url, HashMap<String, String> headerParams,
                                                    String params, int timeOut) throws Exception {
        URL url2 = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) url2.openConnection();
        conn.setReadTimeout(timeOut);
        conn.setConnectTimeout(timeOut);
        conn.setRequestMethod("POST");

        Set<String> headerSet = headerParams.keySet();
        Iterator<String> headerSetIterator = headerSet.iterator();
        while (headerSetIterator.hasNext()) {
            String key = headerSetIterator.next();
            conn.setRequestProperty(key, headerParams.get(key));
        }

        conn.setDoOutput(true);
        conn.getOutputStream().write(params.getBytes("UTF-8"));

        Log.i(LOG_TAG, "url: " + url2 + ", Response Code:" + conn.getResponseCode()
                + ", Response Message:" + conn.getResponseMessage());

        responseMessage = conn.getResponseMessage();
        responseCode = conn.getResponseCode();

        InputStream inputStream = conn.getInputStream();
        return inputStream;
    }

    /**
     * Countries served under a regional path; any other country falls through to the second switch
     * in getDomainName.
     */
    private static String[] sSupportedCountryList = {
            "AE", "BD", "BH", "EG", "HK", "ID", "IL", "IN", "IR", "MM", "MV", "MY", "PH", "SG", "TH", "TW", "VN", "PE", "JP", "KR", "ES"
    };


    /**
     * Linear scan with equals on country, so country must not be null.
     */
    private static boolean isSupported(String country) {
        for (int i = 0; i < sSupportedCountryList.length; i++)
            if (country.equals(sSupportedCountryList[i])) {
                return true;
            }

        return false;
    }

    /**
     * Examples: "JP" gives "/jp", "AE" gives "/me-en", "PE" gives "/latin", "MV" gives "", "CN"
     * gives ".cn", and any other code gives "".
     */
    public static String getDomainName() {
        String country = Preference.getCountry();
        if (ApiUtils.isSupported(country) ) {
            switch (country) {
                case "AE":
                    return "/me-en";
                case "MV":
                    return "";
                case "PE":
                    return "/latin";
                default:
                    return "/" + country.toLowerCase();
            }
        }

        switch (country) {
            case "CN":
                //returned as a domain suffix rather than a path
                return ".cn";
            default:
                return "";
        }
    }

    /**
     * Returns null on any failure, including a non-image body, since every Throwable is swallowed.
     * The stream is closed once decoding ends.
     */
    public static Bitmap getBitmapFromUrl(final String url) {
        Bitmap image = null;
        try {
            InputStream in = null;
            try {
                in = ApiUtils.getInputStreamFromUrl(url);
                image = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Throwable ex) {
        }
        return image;
    }


}
