/*
 * Uploads one file as a single-part multipart/form-data POST to the URL given at construction,
 * while a horizontal progress dialog shows the percent sent. onPreExecute shows the dialog on the
 * UI thread. doInBackground streams the file in chunks and publishes percentages, which
 * onProgressUpdate applies, and onPostExecute dismisses the dialog. The outcome goes to the
 * TaskStatus listener, which must be set before execute and is called on the background thread.
 */
package com.teltario.newaa.webservice;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.teltario.newaa.preference.Preference;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class FileUploader extends AsyncTask<File, Integer, Void> {

    private Context mContext;
    private HttpURLConnection mHttpUrlConn;
    private DataOutputStream mDataOutputStream;
    /**
     * Starts at 200 and is replaced by the server's status once the body has been sent.
     */
    private int mHttpStatusCode = 200;
    private String apiUrl;
    private TaskStatus mTaskTask;
    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";
    /**
     * Must match the boundary in the Content-Type header and the delimiters written into the body.
     */
    private static final String BOUNDARY = "----WebKitFormBoundary1Fyv08Dgal6R4KRi";
    private ProgressDialog mProgressDialog;
    private Preference mPreference;
    /**
     * Cap on each read. A 25,000-byte file goes out as 10,240 + 10,240 + 4,520 bytes.
     */
    int maxBufferSize = 10*1024;

    public FileUploader(Context context, String uri) {
        apiUrl = uri;
        mContext = context;
        mPreference = new Preference(mContext);
    }

    /**
     * Returns this so the call can be chained with execute.
     */
    public FileUploader setTaskStatusListener(TaskStatus listener) {
        mTaskTask = listener;
        return this;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMax(100);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    /**
     * setDoOutput(true) gives the request a body. Headers are copied from the map, and no network
     * traffic starts until the output stream is requested.
     */
    private HttpURLConnection getHttpUrlConnection(String url, String method,
                                                   HashMap<String, String> params) throws Exception {
        URL serverUrl = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) serverUrl.openConnection();

        conn.setRequestMethod(method);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);

        Set<String> headerSet = params.keySet();
        Iterator<String> headerSetIterator = headerSet.iterator();
        while (headerSetIterator.hasNext()) {
            String key = headerSetIterator.next();

            conn.setRequestProperty(key, params.get(key));
        }
        return conn;
    }

    /**
     * Joins the lines with no separator, so line breaks are lost; both the reader and the stream
     * are closed.
     */
    public static String convertStreamToString(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuffer sb = new StringBuffer();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        reader.close();

        is.close();
        return sb.toString();
    }

    @Override
    protected Void doInBackground(File... params) {
        File file = params[0];
        // Total size used as the denominator for the percent figures.
        long UPLOAD_ALL_SIZE = file.length();
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("accept", "application/json");
            headers.put("Content-Type", "multipart/form-data;BOUNDARY=" + BOUNDARY);
            // The current session token is sent as the apiKey header.
            headers.put("apiKey", Preference.getNewSessionToken());
            mHttpUrlConn = getHttpUrlConnection(apiUrl, "POST", headers);
            mDataOutputStream = new DataOutputStream(mHttpUrlConn.getOutputStream());
            mDataOutputStream.writeBytes(TWO_HYPHENS + BOUNDARY + LINE_END);
            // The part is named upfile1 and carries a fixed file name and a JPEG type, whatever
            // the file actually holds.
            mDataOutputStream.writeBytes("Content-Disposition: form-data; name=\"upfile1\";" +
                    "filename=\"" + "Screenshot.jpg" + "\"" + LINE_END);
            mDataOutputStream.writeBytes("Content-Type: image/jpeg" + LINE_END);
            mDataOutputStream.writeBytes(LINE_END);

            // The buffer size comes from the first available() call. For an empty file the buffer
            // has zero length, read returns 0, the loop is skipped, and an empty part is sent.
            int bytesAvailable = Math.min(fileInputStream.available(), maxBufferSize);
            byte[] buffer   = new byte[bytesAvailable];
            int bytesRead = fileInputStream.read(buffer, 0, bytesAvailable);
            int uploadProgress = 0;
            while (bytesRead > 0) {
                mDataOutputStream.write(buffer, 0, bytesRead);
                uploadProgress += bytesRead;
                // The 100L makes this a long multiplication, so it does not overflow the int
                // range. For 25,000 bytes the published values are 40, 81 and 100.
                int progress = (int)(uploadProgress * 100L / UPLOAD_ALL_SIZE);
                publishProgress(progress);

                bytesAvailable = Math.min(fileInputStream.available(), maxBufferSize);
                bytesRead = fileInputStream.read(buffer, 0, bytesAvailable );
                // Adds 100 ms per chunk; a 1 MiB file takes 103 chunks, so about 10 s is added.
                Thread.sleep(100);
            }


            mDataOutputStream.writeBytes(LINE_END);
            // The closing delimiter, with trailing hyphens, ends the multipart body.
            mDataOutputStream.writeBytes(TWO_HYPHENS + BOUNDARY+TWO_HYPHENS + LINE_END);

            // getResponseCode finishes sending the request and reads the status.
            mHttpStatusCode = mHttpUrlConn.getResponseCode();
            Log.d("uploadFile", "HTTP Response is : "
                    + mHttpUrlConn.getResponseMessage() + ": " + mHttpStatusCode);

            // An error status is read from the error stream, so onTaskFailed receives that status.
            InputStream responseStream = mHttpStatusCode >= HttpURLConnection.HTTP_BAD_REQUEST
                    ? mHttpUrlConn.getErrorStream() : mHttpUrlConn.getInputStream();
            String responseCode = responseStream != null ? convertStreamToString(responseStream) : "";
            // Only 200 counts as success; any other code, such as 201, goes to onTaskFailed.
            if (mHttpStatusCode == HttpURLConnection.HTTP_OK) {
                mTaskTask.onTaskCompleted(mHttpStatusCode, responseCode);
            } else {
                mTaskTask.onTaskFailed(mHttpStatusCode, responseCode);
            }

            fileInputStream.close();
            mDataOutputStream.flush();
            mDataOutputStream.close();


        } catch (Exception e) {
            Log.e("Upload file to server", "error: " + e.getMessage(), e);
            // Any exception, including network failures, is reported as status 500 with the
            // exception's message as content.
            mTaskTask.onTaskFailed(500, e.getMessage());
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException ignored) {
                }
            }
            // Releases the connection on every path and clears the field.
            if (mHttpUrlConn != null) {
                mHttpUrlConn.disconnect();
                mHttpUrlConn = null;
            }
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Runs on the UI thread with the latest percent published by doInBackground.
        mProgressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        mProgressDialog.dismiss();
    }

    public interface TaskStatus {
        void onTaskCompleted(int statusCode, String content);
        void onTaskFailed(int statusCode, String content);
    }


}
