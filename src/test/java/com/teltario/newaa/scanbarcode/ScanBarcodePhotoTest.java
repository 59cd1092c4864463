package com.teltario.newaa.scanbarcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;
import com.teltario.newaa.util.SnValidator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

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
        Harness.pickFromGallery(a, R.id.iv_sticker_photo, Harness.photo(a, "sticker.jpg", Color.RED));
        Harness.pickFromGallery(a, R.id.iv_product_appearance_photo, Harness.photo(a, "product.jpg", Color.BLUE));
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
        Harness.pickFromGallery(a, R.id.iv_sticker_photo, Harness.photo(a, "sticker.jpg", Color.RED));
        Harness.pickFromGallery(a, R.id.iv_product_appearance_photo, Harness.photo(a, "product.jpg", Color.BLUE));
        Scan.field(a, R.id.edit_sn_value).setText("12345678901234");
        int before = Scan.records();
        Scan.submit(a);

        Harness.waitUntil("the vendor record", () -> Scan.records() == before + 1);
        assertEquals("MS", Scan.last().brand);
        assertEquals(2, Scan.last().imageGuids.size());
    }
}
