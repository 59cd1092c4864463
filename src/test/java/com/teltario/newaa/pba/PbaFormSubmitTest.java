/*
 * Runs the last PBA form steps in two tests. The first starts at step 2 with two serials, enters a
 * customer, adds one gallery picture, ticks the consent box and submits, then follows the success
 * dialog back to the record list and reads the new record off the screen. The second starts at
 * step 3 with the customer already set and returns two pictures at once through ClipData. It then
 * checks State for one upload per picture and a record with both images. The pictures are real PNG
 * files written to the cache directory.
 */
package com.teltario.newaa.pba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;
import com.teltario.newaa.pba.model.PBAFormData;
import com.teltario.newaa.webservice.item.pba.SnList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import standin.PbaRoutes;
import standin.State;

/**
 * Job: form steps 2 and 3: customer, a photo uploaded as added, consent, submit; the list shows
 * the record. Native graphics, for the app's ImageDecoder; this sandbox may not hold the server's
 * State, so the test reads only what the app shows and uses serials no other test registers.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PbaFormSubmitTest {
    @Before
    public void signIn() {
        // State is not reset here: the serials used are ones no other test registers, and the
        // first test reads only the screen.
        Harness.signIn("dealer01");
    }

    @Test
    public void customerAndPhotoSubmitted() throws Exception {
        PBAFormData form = new PBAFormData();
        // Serials only; the four empty strings leave the other SnList fields blank.
        form.setSnLists(Arrays.asList(new SnList("K1N0PB100007", "", "", "", ""), new SnList("K1N0PB100008", "", "", "", "")));
        Intent step2 = new Intent(RuntimeEnvironment.getApplication(), PBAFormAddCustomerInfoActivity.class)
                .putExtra(PBAFormAddProductActivity.PBA_FORM_DATA, form);
        PBAFormAddCustomerInfoActivity c = Harness.start(PBAFormAddCustomerInfoActivity.class, step2);
        ((EditText) c.findViewById(R.id.et_customer_name)).setText("Dora Kao");
        ((EditText) c.findViewById(R.id.et_customer_phone)).setText("0933111222");
        // With name and phone filled in, next step starts step 3, checked by its class name.
        c.findViewById(R.id.btn_next_step).performClick();
        Intent step3 = Harness.nextStarted();
        assertEquals(PBAFormUploadPhotoActivity.class.getName(), step3.getComponent().getClassName());

        PBAFormUploadPhotoActivity p = Harness.start(PBAFormUploadPhotoActivity.class, step3);
        RecyclerView photos = p.findViewById(R.id.picView);
        // A fresh photo grid shows one tile, the add tile.
        Harness.waitUntil("add tile", () -> photos.getChildCount() == 1);
        // add tile -> take photo / gallery / cancel: the gallery
        photos.getChildAt(0).findViewById(R.id.addPic).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Item 1 of the dialog's list is the gallery, which is started for a result; its intent is
        // needed to send the picked picture back.
        Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
        File picture = new File(p.getCacheDir(), "receipt.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 64 by 48 bitmap written as PNG gives a real file the app can decode; PNG is
            // lossless, so the quality value of 100 has no effect.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Harness.nextStarted(); // the system picker, which the result below stands for
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The wait treats the dialog that shows during the upload going away as the upload being
        // done.
        Harness.waitUntil("upload", () -> !ShadowDialog.getLatestDialog().isShowing());
        // Two items: the add tile plus the uploaded picture.
        assertEquals(2, photos.getAdapter().getItemCount());
        ((CheckBox) p.findViewById(R.id.cb_pba_gallery)).setChecked(true);
        p.findViewById(R.id.btn_submit).performClick();
        // ProgressDialog is itself an AlertDialog, so it is excluded to wait for the reply dialog
        // rather than the submit progress.
        Harness.waitUntil("submit reply", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(p.getString(R.string.pba_add_success), shadowOf(done).getMessage().toString());
        // Confirming the success dialog is expected to start the list again.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent back = Harness.nextStarted();
        assertEquals(PBAListActivity.class.getName(), back.getComponent().getClassName());
        // The mask tests only the CLEAR_TOP bit, so other flags may be set as well.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        PBAListActivity list = Harness.start(PBAListActivity.class, back);
        // Group 1 is then expanded, where the new record's customer row is the third product row.
        ExpandableListView records = Pba.list(list, 6);
        assertEquals("Dora Kao 0933111222", Pba.expand(records, 1).get(2));
        // The strip holds one picture, the one uploaded.
        assertEquals(1, Pba.photos(records).getChildCount());
    }

    @Test
    public void picturesPickedTogetherAreEachSent() throws Exception {
        PBAFormData form = new PBAFormData();
        // Different serials from the first test, so the two records never collide.
        form.setSnLists(Arrays.asList(new SnList("K1N0PB100005", "", "", "", ""), new SnList("K1N0PB100009", "", "", "", "")));
        // Customer name and phone are set on the form directly, so this test starts at step 3.
        form.setCustomerName("Evan Hsu");
        form.setPhone("0944555666");
        PBAFormUploadPhotoActivity p = Harness.start(PBAFormUploadPhotoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PBAFormUploadPhotoActivity.class)
                        .putExtra(PBAFormAddProductActivity.PBA_FORM_DATA, form));
        RecyclerView photos = p.findViewById(R.id.picView);
        Harness.waitUntil("add tile", () -> photos.getChildCount() == 1);
        photos.getChildAt(0).findViewById(R.id.addPic).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
        // Takes the gallery start off the queue, as the first test does.
        Harness.nextStarted();
        // a multi-select in the gallery hands back both pictures at once
        ClipData both = ClipData.newRawUri("", picture(p, "front.png"));
        both.addItem(new ClipData.Item(picture(p, "back.png")));
        Intent picked = new Intent();
        picked.setClipData(both);
        // Counted before the result arrives so the wait compares against this test's own uploads,
        // whatever State already held.
        int uploaded = uploadedPictures();
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, picked);
        // Waits for two more uploads than before and for no shown dialog to still be showing, so
        // submit does not overlap an upload still in progress.
        Harness.waitUntil("both uploads", () -> uploadedPictures() == uploaded + 2
                && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));

        p.findViewById(R.id.btn_submit).performClick();
        // Read from State rather than the screen: the first record whose customerName is Evan Hsu.
        Harness.waitUntil("the record", () -> record("Evan Hsu") != null);
        // Each of the two pictures picked together became its own image on the record.
        assertEquals(2, record("Evan Hsu").images.size());
    }

    /**
     * Writes a 64 by 48 PNG under that name in the cache directory, replacing any earlier file of
     * the same name, and returns its file Uri.
     */
    private static Uri picture(Activity a, String name) throws Exception {
        File picture = new File(a.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(picture);
    }

    private static int uploadedPictures() {
        // Holds State's lock while reading the size of pbaImages.
        synchronized (State.get()) {
            return State.get().pbaImages.size();
        }
    }

    private static PbaRoutes.PbaRecord record(String customerName) {
        synchronized (State.get()) {
            // The whole stream runs under State's lock and returns the first match or null. equals
            // is called on the argument, so a record whose customerName is null is skipped rather
            // than throwing.
            return State.get().pbaRecords.stream().filter(r -> customerName.equals(r.customerName)).findFirst().orElse(null);
        }
    }
}
