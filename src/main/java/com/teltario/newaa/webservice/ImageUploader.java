/*
 * Uploads an image file as multipart/form-data to the portal's registerform/file endpoint, with
 * the type, resize and public flags sent in the query string. The task flow is the same as a
 * chunked AsyncTask upload: a dialog is shown before the run, percentages are published per chunk
 * and dismissed after. The listener receives either the status and body text, or 500 with an
 * exception message. The listener must be set before execute, and its methods run on the
 * background thread.
 */
package com.teltario.newaa.webservice;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.Util;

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

public class ImageUploader extends AsyncTask<File, Integer, Void> {

    private Context mContext;
    private HttpURLConnection mHttpUrlConn;
    private DataOutputStream mDataOutputStream;
    private int mHttpStatusCode = 200;
    /**
     * Base endpoint; doInBackground appends the query string built from the constructor flags.
     */
    private String apiUrl = Util.PORTAL.PORTAL_URL + "registerform/file";
    private TaskStatus mTaskTask;
    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";
    private static final String BOUNDARY = "----WebKitFormBoundary1Fyv08Dgal6R4KRi";
    private ProgressDialog mProgressDialog;
    private Preference mPreference;
    int maxBufferSize = 10 * 1024;
    private String mType;
    private boolean mIsResize;
    private boolean mIsPublic;

    /**
     * Only stores the context and flags; nothing is sent until execute.
     */
    public ImageUploader(Context context, String type, boolean isResize, boolean isPublic) {
        mContext = context;
        mPreference = new Preference(mContext);
        mType = type;
        mIsResize = isResize;
        mIsPublic = isPublic;
    }

    public ImageUploader setTaskStatusListener(TaskStatus listener) {
        mTaskTask = listener;
        return this;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(mContext);
        // Resets the bar to 0 before the dialog is shown.
        mProgressDialog.setProgress(0);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMax(100);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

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
        long UPLOAD_ALL_SIZE = file.length();
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("accept", "application/json");
            headers.put("Content-Type", "multipart/form-data;BOUNDARY=" + BOUNDARY);
            headers.put("apiKey", Preference.getNewSessionToken());
            // Values are appended as given. For example, "avatar", true, false gives
            // "type=avatar&isResize=true&isPublic=false".
            String paramsStr = "type=" + mType + "&isResize=" + mIsResize + "&isPublic=" + mIsPublic;
            mHttpUrlConn = getHttpUrlConnection(apiUrl + "?" + paramsStr, "POST", headers);
            mDataOutputStream = new DataOutputStream(mHttpUrlConn.getOutputStream());
            // Opening delimiter; the boundary must match the one in the Content-Type header above.
            mDataOutputStream.writeBytes(TWO_HYPHENS + BOUNDARY + LINE_END);
            mDataOutputStream.writeBytes("Content-Disposition: form-data; name=\"upfile1\";" +
                    "filename=\"" + "Screenshot.jpg" + "\"" + LINE_END);
            mDataOutputStream.writeBytes("Content-Type: image/jpeg" + LINE_END);
            mDataOutputStream.writeBytes(LINE_END);

            // Each chunk is at most 10 KiB; an empty file gives a zero-length buffer and no loop
            // passes.
            int bytesAvailable = Math.min(fileInputStream.available(), maxBufferSize);
            byte[] buffer = new byte[bytesAvailable];
            int bytesRead = fileInputStream.read(buffer, 0, bytesAvailable);
            int uploadProgress = 0;
            while (bytesRead > 0) {
                mDataOutputStream.write(buffer, 0, bytesRead);
                uploadProgress += bytesRead;
                // Percent of the file length, computed in long. For 25,000 bytes: 10,240 gives 40,
                // 20,480 gives 81 and 25,000 gives 100.
                int progress = (int) (uploadProgress * 100L / UPLOAD_ALL_SIZE);
                publishProgress(progress);

                bytesAvailable = Math.min(fileInputStream.available(), maxBufferSize);
                bytesRead = fileInputStream.read(buffer, 0, bytesAvailable);
                // A fixed 100 ms pause per chunk spreads the progress updates over time and adds
                // to the total upload time.
                Thread.sleep(100);
            }

            mDataOutputStream.writeBytes(LINE_END);
            mDataOutputStream.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + LINE_END);

            // Reading the status completes the request, once the closing delimiter has been
            // written.
            mHttpStatusCode = mHttpUrlConn.getResponseCode();
            Log.d("uploadFile", "HTTP Response is : "
                    + mHttpUrlConn.getResponseMessage() + ": " + mHttpStatusCode);

            // Error statuses are read from the error stream so the real status and body are reported.
            InputStream responseStream = mHttpStatusCode >= HttpURLConnection.HTTP_BAD_REQUEST
                    ? mHttpUrlConn.getErrorStream() : mHttpUrlConn.getInputStream();
            // getErrorStream can be null when there is no error body; content is then an empty
            // string.
            String responseCode = responseStream != null ? convertStreamToString(responseStream) : "";
            // Only exactly 200 is passed to onTaskCompleted.
            if (mHttpStatusCode == HttpURLConnection.HTTP_OK) {
                mTaskTask.onTaskCompleted(mHttpStatusCode, responseCode);
            } else {
                mTaskTask.onTaskFailed(mHttpStatusCode, responseCode);
            }

            // Skipped when an exception is thrown; the finally block then closes the streams.
            fileInputStream.close();
            mDataOutputStream.flush();
            mDataOutputStream.close();

        } catch (Exception e) {
            Log.e("Upload file to server", "error: " + e.getMessage(), e);
            // The failure status is fixed at 500 whatever the cause, and the message may be null.
            mTaskTask.onTaskFailed(500, e.getMessage());
        } finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException ignored) {
            }
            try {
                // Closing the output stream here also covers a failure in the middle of writing
                // the body.
                if (mDataOutputStream != null) {
                    mDataOutputStream.close();
                }
            } catch (IOException ignored) {
            }
            // Disconnects on every path and clears the field.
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
