/*
 * Checks three rules of the sales scan form for dealer01. With the server down, a save keeps the
 * sale and its buying profile in the local database, marked as not uploaded. An IMEI already saved
 * five times on the server is refused as a duplicate, and nothing is stored. Once location access
 * is allowed, a saved sale carries the device's last GPS fix. Each test resets State, signs in,
 * and runs Form.fresh before opening the form.
 */
package com.teltario.newaa.barcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import com.teltario.newaa.Harness;
import com.teltario.newaa.IChannelApp;
import com.teltario.newaa.R;
import com.teltario.newaa.greendao.gen.BuyingProfileDao;
import com.teltario.newaa.greendao.gen.entity.BuyingProfile;
import com.teltario.newaa.webservice.database.DataBaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.ScanRoutes;
import standin.StandInServer;
import standin.State;

/** Sales form rules: offline save, the duplicate limit, and the location sent with a sale. */
@RunWith(AppTestRunner.class)
public class ScanResultRulesTest {
    @Before
    public void signIn() {
        State.get().reset();
        Harness.signIn("dealer01");
        Form.fresh();
    }

    @Test
    public void serverDownKeepsTheSaleAndItsProfileOnTheDevice() {
        // Opens the form without a scan, so a serial is typed in instead.
        ScanResultActivity a = Form.open(null);
        ((EditText) a.findViewById(R.id.sn)).setText("H7NXBZ012346");
        ((EditText) a.findViewById(R.id.cn)).setText("C3D4");
        // Only gender is answered, which leaves questions open and brings up the send-anyway
        // prompt.
        Form.tap(a, R.id.buyer_gender_1);
        // Stopping the server makes the upload fail and forces the save to stay on the device.
        StandInServer.stop();
        try {
            shadowOf(a).clickMenuItem(R.id.save);
            // three answers are missing: send anyway
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Harness.waitUntil("the form closed", a::isFinishing);
            // No record reached the server.
            assertEquals(0, State.get().snRecords("dealer01").size());
        } finally {
            // Restarting in finally gives later tests a server even if an assertion above failed.
            StandInServer.ensureStarted();
        }
        // The form finishes with result 101 here, and with 100 on the duplicate path below.
        assertEquals(101, shadowOf(a).getResultCode());
        // Ordering by _id DESC puts the newest row first; only one row exists.
        Cursor row = DataBaseHelper.getDb(a).getData(null, null, "_id DESC");
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals("H7NXBZ012346", row.getString(row.getColumnIndex("imei_sn")));
        // An upload value of 0 marks the row as not yet sent.
        assertEquals(0, row.getInt(row.getColumnIndex("upload")));
        // tx_id links the local row to its buying profile.
        String txId = row.getString(row.getColumnIndex("tx_id"));
        row.close();
        BuyingProfile profile = ((IChannelApp) a.getApplication()).getDaoSession().getBuyingProfileDao()
                .queryBuilder().where(BuyingProfileDao.Properties.ProductTxId.eq(txId)).unique();
        assertNotNull(profile);
        assertEquals(1, profile.getBuyerGender());
    }

    @Test
    public void imeiSavedFiveTimesIsADuplicate() {
        // Seeds five server records for this IMEI under dealer01, each with its own txId and
        // register date.
        for (int i = 0; i < 5; i++) {
            ScanRoutes.SnRecord r = new ScanRoutes.SnRecord();
            r.loginId = "dealer01";
            r.txId = "seed-" + i;
            r.brand = ScanRoutes.OWN_BRAND;
            r.imei = ScanResultTest.IMEI;
            r.registerDate = "2024/06/0" + (i + 1) + " 10:00:00";
            r.statusCode = "41";
            r.status = "D";
            State.get().snRecords.add(r);
        }
        ScanResultActivity a = Form.open(ScanResultTest.IMEI);
        // All four questions are answered, so no prompt stops the save.
        Form.tap(a, R.id.buyer_gender_1, R.id.buyer_age_1, R.id.factor_2, R.id.ProductInfoMedia_1);
        shadowOf(a).clickMenuItem(R.id.save);
        Harness.waitUntil("the form closed", a::isFinishing);
        assertEquals(100, shadowOf(a).getResultCode());
        // The refused sale left nothing in the local table.
        assertEquals(0, DataBaseHelper.getDb(a).getData(null, null, "_id DESC").getCount());
        // Still five records, so no sixth was added.
        assertEquals(5, State.get().snRecords("dealer01").size());
    }

    @Test
    public void saleCarriesTheLocationOnceItIsAllowed() {
        // Permission and a last known GPS fix are set before the form opens, so the save has a
        // location to send.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(25.033);
        fix.setLongitude(121.5654);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        ScanResultActivity a = Form.open(ScanResultTest.IMEI);
        Form.tap(a, R.id.buyer_gender_1, R.id.buyer_age_1, R.id.factor_2, R.id.ProductInfoMedia_1);
        shadowOf(a).clickMenuItem(R.id.save);
        // Polls State until the upload arrives.
        Harness.waitUntil("the record on the server", () -> State.get().snRecords("dealer01").size() == 1);
        ScanRoutes.SnRecord r = State.get().snRecords("dealer01").get(0);
        // The coordinates are stored as strings in the doubles' decimal text.
        assertEquals("25.033", r.latitude);
        assertEquals("121.5654", r.longitude);
    }
}
