package com.teltario.newaa.scanbarcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;
import com.teltario.newaa.util.SnValidator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Registration with the two photos: each is uploaded first, then sent with the serial. Native
 * graphics, for real JPEG files; this sandbox may not hold the server's State, so the test reads
 * only what the app shows.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanBarcodePhotoTest {
    @Before
    public void signIn() {
        Harness.signIn("dealer01");
        Scan.fresh();
    }

    @Test
    public void photosGoWithTheSerial() throws Exception {
        ScanBarcodeActivity a = Harness.start(ScanBarcodeActivity.class);
        Scan.chooseBrand(a, 1);
        pickFromGallery(a, R.id.iv_sticker_photo, photo(a, "sticker.jpg", Color.RED));
        pickFromGallery(a, R.id.iv_product_appearance_photo, photo(a, "product.jpg", Color.BLUE));
        Scan.field(a, R.id.edit_sn_value).setText(Scan.SN);
        Scan.field(a, R.id.edit_cn_value).setText(Scan.CN);
        Scan.submit(a);

        // the server takes a serial only with pictures it holds for the account, so the notice
        // means both photos were uploaded and sent with it
        Harness.waitUntil("the success notice",
                () -> "The ASUS serial number was submitted.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, Scan.field(a, R.id.edit_sn_value).length());
        assertNull(a.findViewById(R.id.iv_sticker_photo).getTag());
        assertNull(a.findViewById(R.id.iv_product_appearance_photo).getTag());
    }

    @Test
    public void vendorPhotosGoWithTheSerial() throws Exception {
        ScanBarcodeActivity a = Harness.start(ScanBarcodeActivity.class);
        Harness.waitUntil("the country's brands", () -> SnValidator.countrySupportBrands("MS"));
        pickFromGallery(a, R.id.iv_sticker_photo, photo(a, "sticker.jpg", Color.RED));
        pickFromGallery(a, R.id.iv_product_appearance_photo, photo(a, "product.jpg", Color.BLUE));
        Scan.field(a, R.id.edit_sn_value).setText("12345678901234");
        int before = Scan.records();
        Scan.submit(a);

        Harness.waitUntil("the vendor record", () -> Scan.records() == before + 1);
        assertEquals("MS", Scan.last().brand);
        assertEquals(2, Scan.last().imageGuids.size());
    }

    /** A JPEG file in the app's cache, as a gallery would hand it over. */
    private static Uri photo(Activity a, String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(a.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /** Taps the photo slot, chooses the gallery and hands back the picture. */
    private static void pickFromGallery(ScanBarcodeActivity a, int slot, Uri picture) {
        a.findViewById(slot).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView options = chooser.getListView();
        shadowOf(Looper.getMainLooper()).idle();
        options.performItemClick(options.getChildAt(1), 1, 1);
        ShadowActivity.IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picture));
    }
}
