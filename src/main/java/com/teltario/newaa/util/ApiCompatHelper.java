/*
 * Static pass-throughs that run Activity.checkSelfPermission for four specific activity classes
 * and construct a NotificationChannel; the framework calls behind them exist from API 23 and API
 * 26 respectively, so callers must check the SDK level first.
 */
package com.teltario.newaa.util;

import android.app.NotificationChannel;

import com.teltario.newaa.account.SignUpCompanyStep1Activity;
import com.teltario.newaa.myshop.CompanyEditActivity;
import com.teltario.newaa.pba.PBAFormUploadPhotoActivity;
import com.teltario.newaa.scanbarcode.ScanBarcodeActivity;

public final class ApiCompatHelper {
    /**
     * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
     */
    public static int checkSelfPermission(SignUpCompanyStep1Activity activity, String permission) {
        return activity.checkSelfPermission(permission);
    }

    public static int checkSelfPermission(CompanyEditActivity activity, String permission) {
        return activity.checkSelfPermission(permission);
    }

    public static int checkSelfPermission(PBAFormUploadPhotoActivity activity, String permission) {
        return activity.checkSelfPermission(permission);
    }

    public static int checkSelfPermission(ScanBarcodeActivity activity, String permission) {
        return activity.checkSelfPermission(permission);
    }

    /**
     * The channel is only built here; it takes effect once passed to
     * NotificationManager.createNotificationChannel.
     */
    public static NotificationChannel createNotificationChannel(String channelId, CharSequence name, int importance) {
        return new NotificationChannel(channelId, name, importance);
    }
}
