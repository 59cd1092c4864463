/*
 * Exercises the dialogs home shows to an account that has not accepted the agreement and must
 * change its password. Each test resets server state and opens home as sales01. A dialog is
 * identified by the first box it contains, dialog_privacy_cb1, and submitted by clicking
 * dialog_text. Accepted flags are checked on the server account under the State lock, and once in
 * the local prefs. The tests cover: submitting needs both boxes; each box sent alone is stored but
 * leaves the dialog to return; cancelling ends home; and the password notice restarts the task on
 * the change screen.
 */
package com.teltario.newaa.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import androidx.test.platform.app.InstrumentationRegistry;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;
import com.teltario.newaa.account.PasswdChangeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.State;

/**
 * Job: sales01 has not accepted the terms and privacy policy and is asked to change the
 * password; home shows the agreement dialog and the password notice.
 */
@RunWith(AppTestRunner.class)
public class AgreementTest {
    private MainActivity home;

    @Before
    public void setUp() {
        State.get().reset();
        home = Home.signedIn("sales01");
    }

    @Test
    public void agreeingNeedsBothBoxesAndIsStoredOnTheServer() {
        Dialog dialog = agreementDialog();
        ((CheckBox) dialog.findViewById(R.id.dialog_privacy_cb1)).setChecked(true);
        // dialog_text serves as the submit control; cb1 is the terms box here.
        dialog.findViewById(R.id.dialog_text).performClick();
        assertTrue("terms alone do not submit", dialog.isShowing());

        ((CheckBox) dialog.findViewById(R.id.dialog_privacy_cb2)).setChecked(true);
        dialog.findViewById(R.id.dialog_text).performClick();

        assertFalse(dialog.isShowing());
        // Both server flags and the local clauseFlag pref must be set, because the result is
        // written on the server and in the app separately.
        Harness.waitUntil("agreement stored", () -> {
            synchronized (State.get()) {
                State.Account a = State.get().account("sales01");
                return a.privacyFlag && a.clauseFlag && Home.prefs().getBoolean("clauseFlag", false);
            }
        });
    }

    @Test
    public void passwordNoticeOpensPasswordChangeInANewTask() {
        String notice = home.getString(R.string.KEY_pwd_change_notice);
        Harness.waitUntil("password notice", () -> Home.alert(notice) != null);

        // Home.click idles the main looper after the click, so the intent is already started when
        // it is taken.
        Home.click(Home.alert(notice), DialogInterface.BUTTON_POSITIVE);

        Intent intent = Home.take(PasswdChangeActivity.class);
        // Only the CLEAR_TASK bit is masked out, so other flags on the intent do not affect the
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertTrue(home.isFinishing());
    }

    @Test
    public void backOnTheAgreementLeavesHome() {
        // Cancelling stands in for the back key; the idle lets the cancel listener finish home
        // before the assert.
        agreementDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(home.isFinishing());
    }

    @Test
    public void privacyAloneIsStoredButTheDialogReturns() {
        Dialog dialog = agreementDialog();
        ((CheckBox) dialog.findViewById(R.id.dialog_privacy_cb2)).setChecked(true);
        dialog.findViewById(R.id.dialog_text).performClick();
        Harness.waitUntil("privacy stored", () -> {
            synchronized (State.get()) {
                return State.get().account("sales01").privacyFlag;
            }
        });

        // the next visit of home asks again, since the terms are still not accepted
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        // The first dialog may still be listed, so a different instance proves the new home asked
        // again.
        Harness.waitUntil("agreement asked again", () -> agreementDialogOrNull() != null
                && agreementDialogOrNull() != dialog);
        synchronized (State.get()) {
            assertFalse(State.get().account("sales01").clauseFlag);
        }
        // The second home is finished here so it does not outlive the test.
        again.get().finish();
    }

    @Test
    public void aDialogShownAgainSendsOnlyItsOwnBoxes() {
        Dialog first = agreementDialog();
        ((CheckBox) first.findViewById(R.id.dialog_privacy_cb1)).setChecked(true);
        // leaving home closes the dialog; coming back asks again with both boxes clear
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        // Pausing and resuming the same home closes the first dialog; the ticked terms box must
        // not carry over into the second.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        Harness.waitUntil("agreement asked again", () -> agreementDialogOrNull() != null
                && agreementDialogOrNull() != first);
        Dialog second = agreementDialogOrNull();
        ((CheckBox) second.findViewById(R.id.dialog_privacy_cb2)).setChecked(true);
        second.findViewById(R.id.dialog_text).performClick();

        Harness.waitUntil("privacy stored", () -> {
            synchronized (State.get()) {
                return State.get().account("sales01").privacyFlag;
            }
        });
        synchronized (State.get()) {
            assertFalse("terms were not ticked in this dialog", State.get().account("sales01").clauseFlag);
        }
    }

    /**
     * Waits for the dialog, then fails the test rather than returning null.
     */
    private static Dialog agreementDialog() {
        Harness.waitUntil("agreement dialog", () -> agreementDialogOrNull() != null);
        Dialog dialog = agreementDialogOrNull();
        assertNotNull(dialog);
        return dialog;
    }

    private static Dialog agreementDialogOrNull() {
        return Home.dialogWith(R.id.dialog_privacy_cb1);
    }
}
