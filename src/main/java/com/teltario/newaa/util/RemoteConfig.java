/*
 * Fetches Firebase Remote Config and, whether or not the fetch succeeds, runs handlers that read
 * the active values: a maintenance alert shown inside a configured time window, a
 * security-provider and TLS 1.2 setup, and saving a delete-account website list to Preference.
 * remoteConfigLauncher must run first because it sets mRemoteConfig, which every handler reads.
 * JSON values are parsed with Gson, and the last parsed items are kept in fields, so on the same
 * instance a later run that fails to parse keeps the earlier result.
 */
package com.teltario.newaa.util;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.webservice.item.EnableTLSItem;
import com.teltario.newaa.webservice.item.RemoteConfigItem;
import com.teltario.newaa.webservice.item.RemoteItem;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.util.Strings;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.microsoft.appcenter.analytics.Analytics;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.SSLContext;

public class RemoteConfig {
    /**
     * The tag is taken from Util's class name, so these logs appear under Util.
     */
    private static final String TAG = Util.class.getName();
    private RemoteConfigItem remoteConfigItems = null;
    private FirebaseRemoteConfig mRemoteConfig;
    private EnableTLSItem enableTLSItem = null;

    public void remoteConfigLauncher(final Activity activity) {
        mRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        mRemoteConfig.setConfigSettingsAsync(configSettings);
        // fetch(3600) reuses values cached within the last hour instead of contacting the server,
        // independent of the settings call above, which isn't awaited.
        mRemoteConfig.fetch(3600).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    // Fetched values reach getString only after activate; the handlers run once
                    // activation completes, whatever its outcome.
                    mRemoteConfig.activate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(Task<Boolean> activateTask) {
                            Log.e(TAG, "RemoteConfig fetch and activate succeeded");
                            runConfigHandlers(activity);
                        }
                    });
                } else {
                    Log.e(TAG, "RemoteConfig fetch failed");
                    // On failure the handlers still run against the previously activated or
                    // default values; a key with no value reads as an empty string.
                    runConfigHandlers(activity);
                }
            }
        });

    }

    private void runConfigHandlers(Activity activity) {
        showSystemMaintainMsg(activity);
        enableTLSConfig(activity);
        setDeleteAccountWebsiteList(activity);
    }

    private void setDeleteAccountWebsiteList(Activity activity) {
        String DeleteAccount = mRemoteConfig.getString("DeleteAccount");
        // An empty or whitespace-only value leaves the stored list unchanged.
        if (! Strings.isEmptyOrWhitespace(DeleteAccount)) {
            Preference.setDeleteAccountWebsiteList(DeleteAccount);
        }
    }

    private void enableTLSConfig(final Activity activity) {
        final String isRemoteConfigOnJson = mRemoteConfig.getString("TLS_enabel_control");
        // Gson returns null for an empty string, which clears enableTLSItem; a parse exception
        // instead returns the previous item.
        enableTLSItem = getEnableTLSItem(isRemoteConfigOnJson, enableTLSItem);
        if (enableTLSItem != null) {
            boolean isEnableTest = enableTLSItem.isTest();
            boolean isTLSRemoteConfigOn = enableTLSItem.isEnableTLS();
            Log.e(TAG, "isRemoteConfigOnJson =  " + isRemoteConfigOnJson);
            // TLS setup runs only when both the test flag and the enable flag are true.
            if(isEnableTest && isTLSRemoteConfigOn){
                forceEnableTLS(activity);
            }
        }
    }

    private void showSystemMaintainMsg(final Activity activity){
        String msg;
        final SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        // Maintenance times are read as yyyy-MM-dd HH:mm in GMT+8 and compared with the device's
        // current instant; Locale.ENGLISH fixes how the pattern is parsed.
        d.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        final String maintainConfigItem = mRemoteConfig.getString("system_maintenance");
        remoteConfigItems = getRemoteConfigItemFromJson(maintainConfigItem, remoteConfigItems);
        if (remoteConfigItems != null){
            boolean isTest = remoteConfigItems.getIsTest(); // test or production
            final List<RemoteItem> remoteItems = remoteConfigItems.getRemoteItems();
            Date currentDate = new Date();
            // Nothing is shown unless the test flag is set.
            if(isTest){
                try {
                    // Only the first RemoteItem is used, so the list must hold at least one entry.
                    Date bigTestDate = d.parse(remoteItems.get(0).getStartDate());
                    Date endTestDate = d.parse(remoteItems.get(0).getEndDate());
                    msg = remoteItems.get(0).getMessage();
                    // The window includes both its start and end minute.
                    if(currentDate.getTime() >= bigTestDate.getTime() && currentDate.getTime() <= endTestDate.getTime()){
                        // The dialog is skipped for a finishing activity, but the log and
                        // analytics event are still recorded.
                        if(!activity.isFinishing()) {
                            Util.showAlrtDlg(activity, "Alert Message", msg);
                        }
                        Log.e(TAG,"maintainConfigItem: " + maintainConfigItem);
                        Analytics.trackEvent("Show System Maintenance Message in " + currentDate.toString());
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static EnableTLSItem getEnableTLSItem(String json, EnableTLSItem enableTLSItem) {
        try {
            enableTLSItem = new Gson().fromJson(json, new TypeToken<EnableTLSItem>(){}.getType());
        } catch (Exception e){
            Log.e(TAG,"Json format is error from system_maintenance");
            e.printStackTrace();
        }
        return enableTLSItem;
    }

    private static RemoteConfigItem getRemoteConfigItemFromJson(String json, RemoteConfigItem remoteItem) {
        try {
            remoteItem = new Gson().fromJson(json, new TypeToken<RemoteConfigItem>(){}.getType());
        } catch (Exception e){
            Log.e(TAG,"Json format is error from system_maintenance");
            e.printStackTrace();
        }
        return remoteItem;
    }

    private void forceEnableTLS(Activity activity){
            try {
                ProviderInstaller.installIfNeeded(activity);
                SSLContext sslContext;
                sslContext = SSLContext.getInstance("TLSv1.2");
                // Null arguments select the default key managers, trust managers and random
                // source.
                sslContext.init(null, null, null);
                sslContext.createSSLEngine();
            } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException | NoSuchAlgorithmException | KeyManagementException e) {
                e.printStackTrace();
                // Failures are reported to App Center Analytics together with the Android release
                // version.
                Analytics.trackEvent("Android " + Build.VERSION.RELEASE + " - ProviderInstaller Error "
                        + e.getMessage());
            }
    }
}
