package com.teltario.newaa.scanbarcode;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;
import com.teltario.newaa.util.SnValidator;
import com.teltario.newaa.webservice.database.DataBaseHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.ScanRoutes;
import standin.State;

/** What the registration tests do on the screen and read off the server. */
final class Scan {
    /** Serial and check number of a unit in the stand-in's catalogue. */
    static final String SN = "H7NXBZ012345";
    static final String CN = "A1B2";

    private Scan() {
    }

    /**
     * Every test starts with an empty local productlist table and no brands known yet (both
     * outlive a test in this process).
     */
    static void fresh() {
        DataBaseHelper.getDb(RuntimeEnvironment.getApplication()).releaseDb();
        SnValidator.setupAvailableSupportBrand(new java.util.ArrayList<>());
    }

    static EditText field(ScanBarcodeActivity a, int id) {
        return a.findViewById(id);
    }

    /** Opens the brand dialog and taps the brand at that position (0 AUTO, 1 own brand). */
    static void chooseBrand(ScanBarcodeActivity a, int position) {
        a.findViewById(R.id.cl_brandView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView brands = dialog.findViewById(R.id.rc_dialog_brand_choose);
        Harness.waitUntil("the brands", () -> brands.getChildCount() > position);
        brands.getChildAt(position).findViewById(R.id.iv_btn_brand_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Submit, then the confirmation's submit button. */
    static void submit(ScanBarcodeActivity a) {
        a.findViewById(R.id.btn_submit_scan_result).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Whether a confirmation (or any other alert) is showing. */
    static boolean confirmShowing() {
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        return latest != null && latest.isShowing();
    }

    static int records() {
        return State.get().snRecords("dealer01").size();
    }

    static ScanRoutes.SnRecord last() {
        java.util.List<ScanRoutes.SnRecord> list = State.get().snRecords("dealer01");
        return list.get(list.size() - 1);
    }
}
