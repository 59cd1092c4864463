package com.teltario.newaa.myshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.State;

/** Job: the owner edits company and owner details from the shop menu and the shop screen shows them. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class CompanyEditTest {
    @Before
    public void signIn() {
        State.get().reset();
        Harness.signIn("owner02");
    }

    @Test
    public void savesCompanyAndOwner() {
        ShopManagementActivity shop = Shop.open("Tokyo Gadget Shop");
        shadowOf(shop).clickMenuItem(R.id.edit);
        Intent edit = Harness.nextStarted();
        assertEquals(CompanyEditActivity.class.getName(), edit.getComponent().getClassName());

        CompanyEditActivity a = Harness.start(CompanyEditActivity.class, edit);
        EditText name = a.findViewById(R.id.et_company_name);
        EditText first = a.findViewById(R.id.et_first_name);
        assertEquals("Tokyo Gadget Shop", name.getText().toString());
        assertEquals("Hana", first.getText().toString());
        assertEquals("Tokyo", ((EditText) a.findViewById(R.id.et_state_province)).getText().toString());
        // business models from the server replace the local list
        Harness.waitUntil("business models", () -> "Dealer".equals(
                ((EditText) a.findViewById(R.id.et_business_model)).getText().toString()));

        name.setText("Tokyo Gadget Store");
        first.setText("Hanako");
        a.findViewById(R.id.bt_save).performClick();
        Harness.waitUntil("saved dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        State.Company company = State.get().company(State.get().account("owner02").companyNo);
        assertEquals("Tokyo Gadget Store", company.lName);
        assertEquals("Hanako", State.get().account("owner02").firstName);

        shadowOf(shop).receiveResult(edit, Activity.RESULT_OK, new Intent());
        Harness.waitUntil("new name on the shop screen", () -> "Tokyo Gadget Store".equals(
                Shop.text(shop, R.id.tv_company_name)) && Shop.rows(shop.findViewById(R.id.rv_owner_info))
                .contains("First Name=Hanako"));
    }
}
