package com.teltario.newaa.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;

import standin.State;

/** Job: forgot password asks the server for a new-password ticket. */
@RunWith(AppTestRunner.class)
public class PasswdForgetTest {
    @Before
    public void setUp() {
        State.get().reset();
    }

    /**
     * Returns right after the tap, before the server answers, so callers wait for the dialog.
     */
    private static PasswdForgetActivity submit(String account, String email) {
        PasswdForgetActivity activity = Harness.start(PasswdForgetActivity.class);
        ((EditText) activity.findViewById(R.id.editTextAccount)).setText(account);
        ((EditText) activity.findViewById(R.id.editTextEmail)).setText(email);
        activity.findViewById(R.id.submit).performClick();
        return activity;
    }

    @Test
    public void ticketIsMailedAndScreenCloses() {
        PasswdForgetActivity activity = submit("sales01", "sales01@store.example");
        String checkMail = activity.getString(R.string.KEY_forget_pwd_check_your_email);
        Harness.waitUntil("check-your-email dialog", () -> Dialogs.shows(checkMail));

        assertEquals("Set a new password", State.get().lastMailTo("sales01@store.example").subject);
        Dialogs.ok();
        // OK on the check-your-email dialog finishes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emailOfAnotherAccountIsRefused() {
        PasswdForgetActivity activity = submit("sales01", "dealer01@store.example");
        String refused = activity.getString(R.string.KEY_forget_pwd_api_fail_dialog);
        Harness.waitUntil("refusal dialog", () -> Dialogs.shows(refused));

        // Null means no mail was recorded for the address the form named, so the refusal sent
        // nothing.
        assertNull(State.get().lastMailTo("dealer01@store.example"));
    }
}
