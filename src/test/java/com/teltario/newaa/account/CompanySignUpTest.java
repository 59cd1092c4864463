package com.teltario.newaa.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import standin.RegisterRoutes;
import standin.State;

/**
 * Job: a company with a store photo signs up; the duplicate check shows the listed company of
 * that name and the user creates a new one, which then is in the company list.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class CompanySignUpTest {
    @Before
    public void setUp() {
        State.get().reset();
    }

    @Test
    public void newCompanyWithPhotoIsRegisteredAndListed() throws Exception {
        SignUpCompanyStep1Activity step1 = Harness.start(SignUpCompanyStep1Activity.class,
                SignUpScreens.intent(SignUpCompanyStep1Activity.class).putExtra("COUNTRY_ID", "TW"));
        Harness.waitUntil("country and states", () -> "Taiwan".equals(SignUpScreens.text(step1, R.id.et_country))
                && "Taipei City".equals(SignUpScreens.text(step1, R.id.et_state_province)));
        // a picture picked from the gallery
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 64 by 48 image is encoded in memory; only its bytes are used, and its pixels are
        // never checked.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
        // The URI only has to match the one registered below, so no gallery app is involved.
        Uri photo = Uri.parse("content://com.example.gallery/photos/7");
        // Each read of the URI gets a new stream over the same bytes, so the app can open it more
        // than once.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(png.toByteArray()));
        // The activity's result handler is called directly, as if the picker had returned the
        // photo.
        step1.onActivityResult(SignUpCompanyImagePicker.OPEN_GALLERY, Activity.RESULT_OK, new Intent().setData(photo));
        SignUpScreens.type(step1, R.id.et_company_name, "Demo Computer");
        SignUpScreens.type(step1, R.id.et_company_tax_id, "53538851");
        SignUpScreens.type(step1, R.id.et_address, "No. 100, Songren Road");
        SignUpScreens.type(step1, R.id.et_phone, "02-8765-4321");
        step1.findViewById(R.id.next).performClick();

        // Pressing next first starts the duplicate search, not step two.
        Intent toDuplicates = SignUpScreens.waitForNext("duplicate check");
        assertEquals(SearchCompanyResultActivity.class.getName(), toDuplicates.getComponent().getClassName());
        SearchCompanyResultActivity duplicates = Harness.start(SearchCompanyResultActivity.class, toDuplicates);
        RecyclerView listed = duplicates.findViewById(R.id.recycler_view);
        Harness.waitUntil("listed company", () -> listed.getChildCount() == 1);
        duplicates.findViewById(R.id.bt_create_new).performClick();
        // The duplicate screen's result code and intent are passed back to step one by hand, which
        // lets step one go on to step two.
        shadowOf(step1).receiveResult(toDuplicates, shadowOf(duplicates).getResultCode(), shadowOf(duplicates).getResultIntent());

        Intent toStep2 = SignUpScreens.waitForNext("address placed");
        assertEquals(SignUpCompanyStep2Activity.class.getName(), toStep2.getComponent().getClassName());
        SignUpCompanyStep2Activity step2 = Harness.start(SignUpCompanyStep2Activity.class, toStep2);
        SignUpScreens.type(step2, R.id.et_first_name, "Leo");
        SignUpScreens.type(step2, R.id.et_last_name, "Wu");
        SignUpScreens.type(step2, R.id.et_email, "leo.wu@example.com");
        SignUpScreens.type(step2, R.id.et_mobile_number, "0955666777");
        SignUpScreens.type(step2, R.id.et_phone_number, "02-8765-4321");
        step2.findViewById(R.id.cb_is_owner).performClick();
        step2.findViewById(R.id.cb_term_of_use).performClick();
        step2.findViewById(R.id.cb_privacy_policy).performClick();
        step2.findViewById(R.id.register).performClick();
        String success = step2.getString(R.string.register_success_msg);
        Harness.waitUntil("success dialog", () -> success.equals(SignUpScreens.dialogMessage()));
        SignUpScreens.ok();
        SignUpScreens.next(SignInActivity.class);

        State state = State.get();
        // Stored state is read under the State monitor, so all the checks see one consistent
        // snapshot.
        synchronized (state) {
            State.Account leo = state.account("leo.wu@example.com");
            State.Company company = state.company(leo.companyNo);
            assertEquals("Demo Computer", company.lName);
            assertEquals(leo.userNo, company.ownerUserNo);
            // The latitude is stored and compared as a string.
            assertEquals("25.0475", company.lat);
            boolean photoKept = false;
            // The photo is found by scanning every stored image for the new company's number,
            // since the test holds no image key.
            for (RegisterRoutes.RegisterImage image : state.registerImages.values()) {
                photoKept |= image.companyNo == company.companyNo;
            }
            assertTrue(photoKept);
        }
        SearchCompanyResultV1Activity list = Harness.start(SearchCompanyResultV1Activity.class,
                SignUpScreens.intent(SearchCompanyResultV1Activity.class).putExtra("COUNTRY_ID", "TW")
                        .putExtra("STATE_PROVINCE_NO", 101).putExtra("KEYWORD", "demo"));
        RecyclerView companies = list.findViewById(R.id.recycler_view);
        // The list has one row that is not a company, so two companies give three children.
        Harness.waitUntil("both companies and the add row", () -> companies.getChildCount() == 3);
    }
}
