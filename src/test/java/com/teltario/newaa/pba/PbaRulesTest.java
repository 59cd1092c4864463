/*
 * Covers four PBA rules through the real screens and the shared State. Serial fields are checked
 * one by one, and each bad one shows its own error without leaving step 2. A submit from step 3 is
 * refused with a dialog and adds no record. A list reopened after a search shows everything again,
 * and an empty how-it-works page shows the no-data view.
 */
package com.teltario.newaa.pba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.teltario.newaa.Harness;
import com.teltario.newaa.R;
import com.teltario.newaa.pba.model.PBAFormData;
import com.teltario.newaa.webservice.item.pba.SnList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import standin.State;

/** Serial rules shown per field, a refused submit, a list opened after a search, and a missing how-it-works page. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class PbaRulesTest {
    @Before
    public void signIn() {
        State.get().reset();
        Harness.signIn("dealer01");
    }

    @Test
    public void eachBadSerialGetsItsOwnError() {
        PBAFormAddProductActivity a = Harness.start(PBAFormAddProductActivity.class);
        // The loop below fills fields 0 to 5, so these four clicks must bring the form to six
        // fields. The form therefore opens with two.
        for (int i = 0; i < 4; i++) {
            a.findViewById(R.id.btn_add_product).performClick();
        }
        // Each serial aims at a different check. The last two are identical, so the first copy
        // passes (null error) and only the repeat gets msg_8.
        String[] serials = {"NOPE0001", "K1N0NP100001", "PBA50010001", "K1N0NA100001", "K1N0PB100005", "K1N0PB100005"};
        LinearLayout fields = a.findViewById(R.id.ll_product_add_outter);
        for (int i = 0; i < serials.length; i++) {
            ((TextInputLayout) fields.getChildAt(i)).getEditText().setText(serials[i]);
        }
        a.findViewById(R.id.btn_next_step).performClick();
        // The check runs asynchronously. An error on field 0 is the sign that the results are in.
        Harness.waitUntil("checked", () -> ((TextInputLayout) fields.getChildAt(0)).getError() != null);

        String[] expected = {a.getString(R.string.pba_form_error_msg_3), a.getString(R.string.pba_form_error_msg_4),
                a.getString(R.string.pba_form_error_msg_7), a.getString(R.string.pba_form_error_msg_9), null,
                a.getString(R.string.pba_form_error_msg_8)};
        for (int i = 0; i < expected.length; i++) {
            TextInputLayout field = (TextInputLayout) fields.getChildAt(i);
            assertEquals(serials[i], field.getEditText().getText().toString());
            // getError is a CharSequence or null, so it is turned into a String or null to compare
            // with the expected entry, which is null for the passing field.
            assertEquals(expected[i], field.getError() == null ? null : field.getError().toString());
        }
        // A null next intent shows that no further step was started while fields held errors.
        assertNull(Harness.nextStarted());
    }

    @Test
    public void registeredSerialRefusedOnSubmit() {
        // The form data is built by hand so the test can start at the upload step without passing
        // through the earlier screens.
        PBAFormData form = new PBAFormData();
        form.setCustomerName("Eve");
        form.setPhone("");
        form.setSnLists(Arrays.asList(new SnList("K1N0PB100006", "", "", "", ""), new SnList("PBA50010003", "", "", "", "")));
        Intent step3 = new Intent(RuntimeEnvironment.getApplication(), PBAFormUploadPhotoActivity.class)
                .putExtra(PBAFormAddProductActivity.PBA_FORM_DATA, form);
        PBAFormUploadPhotoActivity p = Harness.start(PBAFormUploadPhotoActivity.class, step3);
        p.findViewById(R.id.btn_submit).performClick();
        // A ProgressDialog is also an AlertDialog, so it is excluded. The wait ends only when a
        // showing, non-progress alert appears.
        Harness.waitUntil("refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The refusal reuses msg_7, the same text the field check gives PBA50010001, a serial
        // already in a listed record.
        assertEquals(p.getString(R.string.pba_form_error_msg_7),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        synchronized (State.get()) {
            // The count is read under the State monitor. It stays at the three seeded records, so
            // the refused submit stored nothing.
            assertEquals(3, State.get().pbaRecords.size());
        }
    }

    @Test
    public void listOpenedAfterASearchStartsUnfiltered() {
        // A controller is built here instead of using Harness.start, because PbaFilterTest.search
        // needs the controller.
        ActivityController<PBAListActivity> controller = Robolectric.buildActivity(PBAListActivity.class).setup();
        Pba.list(controller.get(), 4);
        PbaFilterTest.search(controller, "bob");
        // Searching "bob" cuts the list from four rows to two.
        Pba.list(controller.get(), 2);

        // as after a submit: a new list instance
        PBAListActivity again = Harness.start(PBAListActivity.class);
        // A fresh instance shows all four rows and hides the tag bar, so the filter does not carry
        // over.
        Pba.list(again, 4);
        assertEquals(View.GONE, again.findViewById(R.id.LinearTagBar).getVisibility());
    }

    @Test
    public void howItWorksWithoutContentSaysSo() {
        synchronized (State.get()) {
            // The content is emptied under the State monitor before the screen asks for it.
            State.get().pbaHowItWorks = "";
        }
        PBAHowItWorkActivity h = Harness.start(PBAHowItWorkActivity.class);
        Harness.waitUntil("no data", () -> h.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
    }
}
