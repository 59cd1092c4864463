/*
 * Fills step 1 of the PBA form, typing one serial into the first field and receiving an IMEI from
 * the scanner for the second, then moves to step 2 and checks the form data it carries. The
 * scanner screen itself never runs. The test taps the second field's scan icon, takes the
 * for-result intent that tap started, and sends back a result intent holding the IMEI and the
 * SN_EDIT_ID the request named.
 */
package com.teltario.newaa.pba;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;
import com.teltario.newaa.pba.model.PBAFormData;
import com.teltario.newaa.util.XEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.annotation.Config;

import standin.State;

/** Job: form step 1, one serial typed and one scanned (an IMEI), both checked by the server. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class PbaFormProductTest {
    @Before
    public void signIn() {
        State.get().reset();
        Harness.signIn("dealer01");
    }

    @Test
    public void typedAndScannedSerialsGoOn() {
        PBAFormAddProductActivity a = Harness.start(PBAFormAddProductActivity.class);
        ((EditText) a.findViewById(R.id.et_product_sn1)).setText("K1N0PB100001");

        // the scan icon of the second field opens the scanner; its result comes back as the scanner sends it
        XEditText second = a.findViewById(R.id.et_product_sn2);
        long t = SystemClock.uptimeMillis();
        // x at getRight() - 1 puts the touch at the field's right end, where the scan icon is;
        // only an ACTION_UP is sent.
        second.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, second.getRight() - 1, 5, 0));
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        // Taken off the queue so the wait for step 2 below gets the step-2 intent and not the
        // scanner's.
        Harness.nextStarted(); // the scanner itself: a camera screen, stood for by its result below
        assertEquals(PBAFullScannerActivity.class.getName(), scan.getComponent().getClassName());
        // SN_EDIT_ID is copied from the request so the IMEI is written into the field that asked,
        // here the second one.
        Intent scanned = new Intent(a, PBAFormAddProductActivity.class)
                .putExtra("IMEI", "356938035643809")
                .putExtra(PBAFullScannerActivity.SN_EDIT_ID, scan.getStringExtra(PBAFullScannerActivity.SN_EDIT_ID));
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, scanned);
        assertEquals("356938035643809", second.getText().toString());

        a.findViewById(R.id.btn_next_step).performClick();
        // A one-element array lets the lambda keep the intent it found, since a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        // Step 2 is started only after the server has checked both serials, so the test waits for
        // it.
        Harness.waitUntil("step 2", () -> (next[0] = Harness.nextStarted()) != null);
        assertEquals(PBAFormAddCustomerInfoActivity.class.getName(), next[0].getComponent().getClassName());
        PBAFormData data = (PBAFormData) next[0].getSerializableExtra(PBAFormAddProductActivity.PBA_FORM_DATA);
        // Both serials, the typed one and the scanned one, are carried in the form data.
        assertEquals(2, data.getSnLists().size());
    }
}
