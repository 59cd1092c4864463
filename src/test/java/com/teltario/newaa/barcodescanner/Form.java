package com.teltario.newaa.barcodescanner;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.teltario.newaa.Harness;
import com.teltario.newaa.IChannelApp;
import com.teltario.newaa.webservice.database.DataBaseHelper;

import org.robolectric.RuntimeEnvironment;

/** What the sales-form tests do on the screen. */
final class Form {
    private Form() {
    }

    /**
     * Automatic time on (else the form asks for it), an empty local productlist table and no
     * buying profiles (both outlive a test in this process).
     */
    static void fresh() {
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, 1);
        DataBaseHelper.getDb(RuntimeEnvironment.getApplication()).releaseDb();
        ((IChannelApp) RuntimeEnvironment.getApplication()).getDaoSession().getBuyingProfileDao().deleteAll();
    }

    /** The form with a scanned IMEI. */
    static ScanResultActivity open(String imei) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanResultActivity.class);
        intent.putExtra("IMEI", imei);
        return Harness.start(ScanResultActivity.class, intent);
    }

    static void tap(ScanResultActivity a, int... ids) {
        for (int id : ids) {
            a.findViewById(id).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
