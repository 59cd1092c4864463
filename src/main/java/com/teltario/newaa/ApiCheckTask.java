/*
 * Runs a one-shot background check that asks a server endpoint for its API version and logs a
 * message when the reported version differs from the one this client expects. execute creates an
 * inner AsyncTask and keeps it in mApiCheck while it runs, and the task clears that field again
 * when it finishes or is cancelled. The network request runs on the background thread, and the
 * result is handled on the main thread in onPostExecute.
 */
package com.teltario.newaa;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.teltario.newaa.util.Util;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class ApiCheckTask {
    /**
     * Holds the check that is in flight, and is null when none is running.
     */
    ApiCheck mApiCheck = null;
    Context mContext;

    public ApiCheckTask(Context context) {
        this.mContext = context;
    }

    public void execute() {
        // A fresh AsyncTask is built on each call because an AsyncTask instance can be executed
        // only once.
        ApiCheck apiCheck = new ApiCheck(this.mContext);
        this.mApiCheck = apiCheck;
        apiCheck.execute(new Void[0]);
    }

    class ApiCheck extends AsyncTask<Void, Void, Boolean> {
        Context mContext;

        ApiCheck(Context context) {
            this.mContext = context;
        }

        // Only a server-reported version other than "2.0" yields false; errors are treated as compatible.
        @Override
        protected Boolean doInBackground(Void... params) {
            HttpURLConnection httpURLConnection = null;
            try {
                httpURLConnection = (HttpURLConnection) new URL(Util.AUTH.AUTH_URL + "iversionCheck").openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("Content-Type", "application/json");
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setConnectTimeout(15000);
                // Reading the input stream sends the request; an HTTP error status makes
                // getInputStream throw, which lands in the catch below.
                String response = Util.convertStreamToString(httpURLConnection.getInputStream());
                // A body of {"Version":"2.1"} returns false here, while {"Version":"2.0"} falls
                // through to the final return true.
                if (!new JSONObject(response).getString("Version").equals("2.0")) {
                    return false;
                }
            } catch (Exception e) {
                Log.d("iChannel", e.toString());
            } finally {
                // Runs on every path, including the early return of false, so the connection is
                // always released.
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean bool) {
            // doInBackground only returns true or false, never null, so the unboxing here cannot
            // see null.
            if (!bool.booleanValue()) {
                Util.log("version is not compatible with server");
            }
            // Clearing the field tells the owner that no check is running any more.
            ApiCheckTask.this.mApiCheck = null;
        }

        @Override
        protected void onCancelled() {
            ApiCheckTask.this.mApiCheck = null;
        }

        private void openGooglePlay() {
            String packageName = this.mContext.getPackageName();
            try {
                this.mContext.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException unused) {
                this.mContext.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.teltario.ichannel")));
            }
        }
    }
}
