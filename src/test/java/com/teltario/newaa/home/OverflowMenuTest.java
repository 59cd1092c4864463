/*
 * Drives the home screen's overflow menu through Robolectric's shadow activity and checks the
 * effect of each entry: which screen or view intent starts, which dialog appears, and what the
 * logout answer does to the isLogin and privacyFlag preferences. Every test starts from a reset
 * State and a home opened signed in as dealer01, so the stored session is known before any menu
 * item is clicked.
 */
package com.teltario.newaa.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;
import com.teltario.newaa.account.AccountDeleteActivity;
import com.teltario.newaa.account.AccountSettingsActivity;
import com.teltario.newaa.account.PasswdChangeActivity;
import com.teltario.newaa.account.SignInActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;

import standin.State;

/** Job: the overflow menu of the home screen. */
@RunWith(AppTestRunner.class)
public class OverflowMenuTest {
    private MainActivity home;

    @Before
    public void setUp() {
        State.get().reset();
        home = Home.signedIn("dealer01");
    }

    @Test
    public void logoutCancelKeepsTheSessionConfirmEndsIt() {
        String question = home.getString(R.string.dlg_logout_desc);
        // Waits for privacyFlag to become true first, so its later false value can only come from
        // the confirmed logout and not from a flag that was never set.
        Harness.waitUntil("agreements read", () -> Home.prefs().getBoolean("privacyFlag", false));
        shadowOf(home).clickMenuItem(R.id.logout);
        Home.click(Home.alert(question), DialogInterface.BUTTON_NEGATIVE);

        // Each default here is the opposite of the expected value, so a missing key fails the
        // check just as a wrong value would.
        assertTrue(Home.prefs().getBoolean("isLogin", false));
        assertTrue(Home.prefs().getBoolean("privacyFlag", false));
        assertFalse(Home.startedAny(SignInActivity.class));

        shadowOf(home).clickMenuItem(R.id.logout);
        Home.click(Home.alert(question), DialogInterface.BUTTON_POSITIVE);

        Home.take(SignInActivity.class);
        // The true defaults mean both keys must exist and hold false once the positive button has
        // been pressed.
        assertFalse(Home.prefs().getBoolean("isLogin", true));
        assertFalse(Home.prefs().getBoolean("privacyFlag", true));
    }

    @Test
    public void entriesOpenTheirScreens() {
        shadowOf(home).clickMenuItem(R.id.accountSettings);
        Home.take(AccountSettingsActivity.class);
        shadowOf(home).clickMenuItem(R.id.pwdChange);
        Home.take(PasswdChangeActivity.class);
        shadowOf(home).clickMenuItem(R.id.privacy);
        // Both policy links are matched on the end of the view URI, which carries country=TW for
        // this account.
        Home.take("privacy policy", i -> Intent.ACTION_VIEW.equals(i.getAction())
                && i.getDataString().endsWith("notice/privacy-policy?country=TW"));
        shadowOf(home).clickMenuItem(R.id.termsOfUse);
        Home.take("terms of use", i -> Intent.ACTION_VIEW.equals(i.getAction())
                && i.getDataString().endsWith("notice/terms-of-use?country=TW"));

        shadowOf(home).clickMenuItem(R.id.version);
        assertNotNull(Home.alert(home.getString(R.string.version) + ": NewAA_2.2.30"));

        shadowOf(home).clickMenuItem(R.id.deleteAccount);
        AlertDialog delete = Home.alert(home.getString(R.string.KEY_delete_account_declaration));
        Home.click(delete, DialogInterface.BUTTON_POSITIVE);
        Home.take(AccountDeleteActivity.class);
    }
}
