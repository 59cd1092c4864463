package com.teltario.newaa.barcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.teltario.newaa.Harness;
import com.teltario.newaa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ScanRoutes;
import standin.State;

/**
 * Job: the host starts the scanner; its IMEI opens the sales scan form, which saves the IMEI with the
 * buyer's profile and sends both.
 */
@RunWith(AppTestRunner.class)
public class ScanResultTest {
    static final String IMEI = "356789012345678";

    @Before
    public void signIn() {
        // Server state is reset before signing in, so the record count checked later starts at
        // zero.
        State.get().reset();
        Harness.signIn("dealer01");
        Form.fresh();
    }

    @Test
    public void savesImeiWithBuyerProfile() {
        FullScannerActivity scanner = Harness.start(FullScannerActivity.class, Harness.hostIntent(FullScannerActivity.class));
        // the camera permission request comes first; no camera runs here, so the scanner gets the decoded code
        while (Harness.nextStarted() != null) {
        }
        // The Result carries only the IMEI text and a format, with no raw bytes and no result
        // points.
        scanner.handleResult(new Result(IMEI, null, null, BarcodeFormat.CODE_128));
        // The form is started with whatever intent the scanner started after the result, so the
        // IMEI reaches it only through that intent.
        ScanResultActivity a = Harness.start(ScanResultActivity.class, Harness.nextStarted());
        // The ticked ids map to the asserted profile: gender 2 and age 3 come back as numbers,
        // while the two factor ticks, 1 and 4, come back as the joined string "1,4".
        Form.tap(a, R.id.buyer_gender_2, R.id.buyer_age_3, R.id.factor_1, R.id.factor_4, R.id.ProductInfoMedia_6);
        shadowOf(a).clickMenuItem(R.id.save);

        // Saving completes asynchronously, so the server's record list is awaited before the
        // result code and finishing state are read.
        Harness.waitUntil("the record on the server", () -> State.get().snRecords("dealer01").size() == 1);
        assertEquals(101, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        ScanRoutes.SnRecord r = State.get().snRecords("dealer01").get(0);
        assertEquals(IMEI, r.imei);
        // A freshly saved record is expected in the UNDER_VERIFICATION status.
        assertEquals(ScanRoutes.UNDER_VERIFICATION, r.statusCode);
        JsonObject profile = r.userProfile;
        assertEquals(2, profile.get("BuyerGender").getAsInt());
        assertEquals(3, profile.get("BuyerAge").getAsInt());
        assertEquals("1,4", profile.get("PurchaseIntentions").getAsString());
        assertEquals("6", profile.get("ProductInfoMedias").getAsString());
    }
}
