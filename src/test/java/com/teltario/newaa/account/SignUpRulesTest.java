package com.teltario.newaa.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.annotation.Config;

import standin.State;

/** Rules the sign-up jobs rest on. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class SignUpRulesTest {
    @Before
    public void setUp() {
        State.get().reset();
    }

    @Test
    public void cityFieldHidesForStateWithoutCitiesAndComesBack() {
        SignUpIndividualStep1Activity form = Harness.start(SignUpIndividualStep1Activity.class,
                SignUpScreens.intent(SignUpIndividualStep1Activity.class).putExtra("COUNTRY_ID", "TW"));
        // The default state showing means the state list has loaded.
        Harness.waitUntil("states", () -> "Taipei City".equals(SignUpScreens.text(form, R.id.et_state_province)));
        View city = form.findViewById(R.id.til_city);

        form.findViewById(R.id.et_state_province).performClick();
        // After this pick, the whole til_city input layout is GONE, not just its text field.
        SignUpScreens.pick("Lienchiang County");
        assertEquals(View.GONE, city.getVisibility());

        form.findViewById(R.id.et_state_province).performClick();
        SignUpScreens.pick("Taichung City");
        assertEquals(View.VISIBLE, city.getVisibility());
        // Picking a state that has cities fills the city field with Central District.
        assertEquals("Central District", SignUpScreens.text(form, R.id.et_city));
    }

    @Test
    public void cameraPhotoJoinsTheStorePhotos() {
        SignUpCompanyStep1Activity form = Harness.start(SignUpCompanyStep1Activity.class,
                SignUpScreens.intent(SignUpCompanyStep1Activity.class).putExtra("COUNTRY_ID", "TW"));
        RecyclerView photos = form.findViewById(R.id.pic_store_photos);
        // Before any photo, the list holds just the add tile.
        Harness.waitUntil("add tile", () -> photos.getChildCount() == 1);
        photos.getChildAt(0).findViewById(R.id.addPic).performClick();
        SignUpScreens.pick(form.getString(R.string.barcode_alert_take_photo));
        // Taking the request for a result lets the test send the camera's answer back to the same
        // request.
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // The result is matched to the request by its intent and carries a null data intent.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        // Two children means the new photo plus the add tile.
        Harness.waitUntil("photo and add tile", () -> photos.getChildCount() == 2);
    }

    @Test
    public void registeredEmailIsRefusedWithTheServersMessage() {
        // These extras replace what step 1 would pass on: the user and company as JSON, with an
        // email that State already holds for dealer01.
        SignUpIndividualStep2Activity step2 = Harness.start(SignUpIndividualStep2Activity.class,
                SignUpScreens.intent(SignUpIndividualStep2Activity.class).putExtra("COUNTRY_ID", "TW")
                        .putExtra("STATE_PROVINCE_NO", 101)
                        .putExtra("USER_ITEM", "{\"countryId\":\"TW\",\"firstName\":\"Amy\",\"lastName\":\"Chen\",\"email\":\"dealer01@store.example\"}")
                        .putExtra("COMPANY_ITEM", "{\"companyNo\":1001,\"lName\":\"Demo Computer Store\"}"));
        // Both consent boxes are ticked before register is tapped.
        step2.findViewById(R.id.cb_clause_flag).performClick();
        step2.findViewById(R.id.cb_privacy_flag).performClick();
        step2.findViewById(R.id.register).performClick();

        // This message text comes from the server's reply, not from a string resource.
        Harness.waitUntil("refusal", () -> "The email address dealer01@store.example is already registered".equals(SignUpScreens.dialogMessage()));
        // Exactly one account still holds that email, so the refused sign-up added none.
        synchronized (State.get()) {
            long sameEmail = State.get().accounts.values().stream()
                    .filter(a -> "dealer01@store.example".equals(a.email)).count();
            assertEquals(1, sameEmail);
        }
    }
}
