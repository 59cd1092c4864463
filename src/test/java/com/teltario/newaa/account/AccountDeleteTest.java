/*
 * Deletes the signed-in sales01 account from its screen and checks each effect. These are the
 * server's deleted flag, the emptied preferences file, the sign-in screen and privacy page being
 * started, and the same credentials failing afterwards.
 */
package com.teltario.newaa.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;

import standin.State;

/** Job: deleting the account marks it deleted on the server, clears the session, returns to sign-in. */
@RunWith(AppTestRunner.class)
public class AccountDeleteTest {
    @Before
    public void setUp() {
        State.get().reset();
        Harness.signIn("sales01");
    }

    @Test
    public void deletedAccountCannotSignInAgain() {
        AccountDeleteActivity activity = Harness.start(AccountDeleteActivity.class);
        Button delete = activity.findViewById(R.id.btnDeleteAccount);
        // The delete button stays disabled until the confirmation checkbox is ticked.
        assertFalse(delete.isEnabled());
        activity.findViewById(R.id.checkBox).performClick();
        assertTrue(delete.isEnabled());

        delete.performClick();
        // The positive button of the dialog opened by the delete click is pressed before any
        // effect is checked.
        Dialogs.ok();
        Started.activity(SignInActivity.class);
        Intent privacyPage = Started.action(Intent.ACTION_VIEW);
        assertEquals("https://privacy.vendor.example/pi/global/privacy", privacyPage.getDataString());
        assertTrue(State.get().account("sales01").deleted);
        // The preferences file named preFile holds no entries afterwards.
        assertTrue(activity.getSharedPreferences("preFile", Context.MODE_PRIVATE).getAll().isEmpty());

        SignInActivity signIn = SignInTest.login("sales01", State.PASSWORD, false);
        Harness.waitUntil("bad account dialog", () -> Dialogs.shows(signIn.getString(R.string.account_err)));
    }
}
