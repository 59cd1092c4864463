package com.teltario.newaa.aa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;
import com.teltario.newaa.aa.database.InventoryDataBaseHelper;
import com.teltario.newaa.aa.inventory.InventoryFullScannerActivity;
import com.teltario.newaa.aa.inventory.InventoryInfoActivity;
import com.teltario.newaa.aa.inventory.InventoryScanResultActivity;
import com.teltario.newaa.aa.pp.PPFullScannerActivity;
import com.teltario.newaa.aa.pp.PPInfoActivity;
import com.teltario.newaa.aa.pp.PPManagementActivity;
import com.teltario.newaa.aa.pp.PPScanResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AaRoutes;
import standin.State;

/** What the AA stock jobs rest on: the host's entry points, rejected checks, re-sending pending rows. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class AaRulesTest {
    /**
     * The server state is reset before signing in, so the sign-in lands on a fresh State, and the
     * local tables are released last, so each test starts with no local rows.
     */
    @Before
    public void signIn() {
        State.get().reset();
        Harness.signIn("dealer01");
        Aa.freshDb();
    }

    /** Job: no in-app entry; the host starts the PP menu, the inventory scanner and records. */
    @Test
    public void onlyTheEntryScreensAreOpenToTheHost() throws Exception {
        // The exported flag is read from the app's merged manifest through the package manager;
        // getActivityInfo throws NameNotFoundException for an undeclared class, and the throws
        // clause lets that fail the test.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Class<?>[] open = {PPManagementActivity.class, InventoryFullScannerActivity.class, InventoryInfoActivity.class};
        Class<?>[] inner = {PPFullScannerActivity.class, PPScanResultActivity.class, PPInfoActivity.class,
                InventoryScanResultActivity.class};
        for (Class<?> c : open) {
            assertTrue(c.getSimpleName(), pm.getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), c), 0).exported);
        }
        for (Class<?> c : inner) {
            // The class's simple name is the assertion message, so a failure names the screen
            // whose flag is wrong.
            assertEquals(c.getSimpleName(), false,
                    pm.getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), c), 0).exported);
        }
    }

    @Test
    public void rejectedCheckIsToldAndTheRowStaysPending() {
        InventoryScanResultActivity form = Harness.start(InventoryScanResultActivity.class);
        ((EditText) form.findViewById(R.id.sn)).setText(Aa.SN);
        shadowOf(form).clickMenuItem(R.id.save);
        // the session ended meanwhile: the server rejects the check with its reason
        State.get().reset();
        // Only now does the delayed check run, after the reset, so it meets the rejected session.
        Aa.passCheckDelay();
        Harness.waitUntil("the rejection", () -> "Invalid api_key".equals(ShadowToast.getTextOfLatestToast()));
        // The failed check must leave exactly one local row matching status = 9999: the save wrote
        // it, and the rejection did not remove it.
        assertEquals(1, InventoryDataBaseHelper.getDb(form).getData("status = 9999", null).getCount());

        // the records screen shows the row as waiting and the server's error state
        InventoryInfoActivity info = Harness.start(InventoryInfoActivity.class);
        RecyclerView list = Aa.list(info);
        // The dialog and the list are waited on separately, and the message is matched only on its
        // ending, so the text before the error code is not fixed by this test.
        Harness.waitUntil("the error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message(ShadowAlertDialog.getLatestAlertDialog()).endsWith("(Error code: -1)"));
        Harness.waitUntil("the pending row", () -> list.getChildCount() == 1);
        assertEquals("SN: " + Aa.SN, Aa.text(list.getChildAt(0), R.id.sn));
        assertEquals("Await to server", Aa.text(list.getChildAt(0), R.id.productName));
    }

    @Test
    public void pendingRowIsSentAgainFromTheRecords() {
        // This is the same rejection setup as the inventory test, but on the PP form, with a
        // serial other than Aa.SN.
        PPScanResultActivity form = Harness.start(PPScanResultActivity.class);
        ((EditText) form.findViewById(R.id.sn)).setText("H7NXBZ999999");
        shadowOf(form).clickMenuItem(R.id.save);
        State.get().reset();
        Aa.passCheckDelay();
        Harness.waitUntil("the rejection", () -> "Invalid api_key".equals(ShadowToast.getTextOfLatestToast()));

        // signed in again, the records screen sends the pending row once more
        Harness.signIn("dealer01");
        // This first start only triggers the second send, and its screen is not inspected.
        Harness.start(PPInfoActivity.class);
        Harness.waitUntil("the row on the server", () -> Aa.server(AaRoutes.PP).size() == 1);
        // a serial the catalogue does not know is kept, as incorrect data
        assertEquals(AaRoutes.NOTE_DATA_INCORRECT, Aa.server(AaRoutes.PP).get(0).note);

        // A second start lists what the server now holds, so the card shows the server's note text
        // and its invalid marker instead of the waiting label.
        PPInfoActivity again = Harness.start(PPInfoActivity.class);
        RecyclerView list = Aa.list(again);
        Harness.waitUntil("the server's record listed", () -> list.getChildCount() == 1
                && "Data incorrect".equals(Aa.text(list.getChildAt(0), R.id.productName)));
        assertEquals(android.view.View.VISIBLE, list.getChildAt(0).findViewById(R.id.invalid).getVisibility());
    }

    /**
     * The dialog body is read through the platform message view id, which holds the text an
     * AlertDialog shows as its message.
     */
    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
