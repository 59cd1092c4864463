package com.teltario.newaa.aa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.teltario.newaa.Harness;
import com.teltario.newaa.R;
import com.teltario.newaa.aa.database.InventoryDataBaseHelper;
import com.teltario.newaa.aa.database.PPDataBaseHelper;
import com.teltario.newaa.barcodescanner.FullScannerActivity;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import standin.AaRoutes;
import standin.State;

/** What the AA stock tests do on the screens and read off the server. */
final class Aa {
    /** Units of the stand-in's catalogue: a notebook serial with its check number, a phone IMEI. */
    static final String SN = "H7NXBZ012345";
    static final String CN = "A1B2";
    static final String IMEI = "356789012345678";

    private Aa() {
    }

    /** The local PP and inventory tables start empty in every test. */
    static void freshDb() {
        PPDataBaseHelper.getDb(RuntimeEnvironment.getApplication()).releaseDb();
        InventoryDataBaseHelper.getDb(RuntimeEnvironment.getApplication()).releaseDb();
    }

    /** Forgets the activities started so far (e.g. the scanner's camera permission request). */
    static void forgetStarted() {
        while (Harness.nextStarted() != null) {
            // drained
        }
    }

    /** The scanner decodes a code (the camera's part). */
    static void scan(FullScannerActivity scanner, String code) {
        scanner.handleResult(new Result(code, null, null, BarcodeFormat.CODE_128));
    }

    /** The form sends its check 2 s after saving. */
    static void passCheckDelay() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static List<AaRoutes.AaRecord> server(String stock) {
        State state = State.get();
        synchronized (state) {
            return AaRoutes.records(state, stock, state.account("dealer01"));
        }
    }

    static RecyclerView list(Activity info) {
        return info.findViewById(R.id.productList);
    }

    static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }
}
