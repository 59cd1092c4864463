/*
 * Exercises the sign-in screen. A good login stores the session and profile in the "preFile"
 * preferences and opens home in a fresh task. With remember on, it also refills both fields the
 * next time the screen opens. Refusals (empty account, wrong password, app too old) show their
 * dialogs and store no session. MAX_FAILED_LOGINS wrong tries lock the account. The static login
 * helper is shared with the other account tests so they can sign in through the UI.
 */
package com.teltario.newaa.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Switch;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;
import com.teltario.newaa.home.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;

import standin.State;

/** Job: sign in, remember me, and the server's refusals. */
@RunWith(AppTestRunner.class)
public class SignInTest {
    @Before
    public void setUp() {
        State.get().reset();
    }

    /**
     * Package-private so other account tests can reuse it. Each call starts a new SignInActivity
     * and returns before the server has answered.
     */
    static SignInActivity login(String account, String password, boolean remember) {
        SignInActivity activity = Harness.start(SignInActivity.class);
        ((EditText) activity.findViewById(R.id.user)).setText(account);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        ((Switch) activity.findViewById(R.id.remember)).setChecked(remember);
        activity.findViewById(R.id.login).performClick();
        return activity;
    }

    @Test
    public void signInStoresSessionOpensHomeAndRemembersAccount() {
        SignInActivity activity = login("dealer01", State.PASSWORD, true);
        Intent home = Started.activity(MainActivity.class);

        // Masking with both flags checks that both are set, whatever other flags the intent
        // carries, so home replaces the whole task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                home.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        SharedPreferences prefs = activity.getSharedPreferences("preFile", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("isLogin", false));
        assertEquals("2.2.30", prefs.getString("app_version", ""));
        assertEquals("Amy Chen", prefs.getString("userName", ""));
        assertEquals(1001, prefs.getInt("companyNo", 0));
        // The stored new_session token resolves in State to a session of dealer01, so the app kept
        // the token the server issued.
        assertEquals("dealer01", State.get().session(prefs.getString("new_session", "")).account.loginId);

        // A fresh screen reads the remembered account and password back into its fields.
        SignInActivity again = Harness.start(SignInActivity.class);
        assertEquals("dealer01", ((EditText) again.findViewById(R.id.user)).getText().toString());
        assertEquals(State.PASSWORD, ((EditText) again.findViewById(R.id.password)).getText().toString());
    }

    @Test
    public void refusalsShowTheirDialogsAndStoreNoSession() {
        // An empty account is refused on the device, so the dialog is there at once without
        // waiting.
        SignInActivity activity = login("", State.PASSWORD, false);
        assertEquals(activity.getString(R.string.account_empty_hint), Dialogs.message());
        Dialogs.ok();

        login("dealer01", "wrong", false);
        Harness.waitUntil("bad account dialog", () -> Dialogs.shows(activity.getString(R.string.account_err)));
        Dialogs.ok();

        // A server minimum of 9.0 against the app's 2.2.30 makes an otherwise good login fail with
        // the version dialog.
        State.get().minAppVersion = "9.0";
        login("dealer01", State.PASSWORD, false);
        Harness.waitUntil("version dialog", () -> Dialogs.shows(activity.getString(R.string.login_version_error)));
        Dialogs.ok();
        // OK on the version dialog sends an ACTION_VIEW intent to the app's store listing.
        assertEquals("market://details?id=com.teltario.newaa.ww", Started.action(Intent.ACTION_VIEW).getDataString());

        // After all three refusals, isLogin is still false.
        assertFalse(activity.getSharedPreferences("preFile", Context.MODE_PRIVATE).getBoolean("isLogin", false));
    }

    @Test
    public void fiveWrongPasswordsLockTheAccount() {
        // The message is read from a throwaway screen so the loop has it before its first login.
        String badAccount = Harness.start(SignInActivity.class).getString(R.string.account_err);
        // With a limit of 5, tries 1 to 4 show the plain account error, and the fifth try below
        // gets the unlock dialog.
        for (int i = 0; i < State.MAX_FAILED_LOGINS - 1; i++) {
            login("sales01", "wrong", false);
            Harness.waitUntil("bad account dialog", () -> Dialogs.shows(badAccount));
            Dialogs.ok();
        }
        SignInActivity activity = login("sales01", "wrong", false);
        String locked = activity.getString(R.string.login_err_d);
        Harness.waitUntil("unlock dialog", () -> Dialogs.shows(locked));
        // Declines the unlock dialog with its negative button.
        Dialogs.click(DialogInterface.BUTTON_NEGATIVE);

        // Even the right password now gets the unlock dialog, and State shows the account flagged
        // as locked.
        login("sales01", State.PASSWORD, false);
        Harness.waitUntil("unlock dialog for the right password", () -> Dialogs.shows(locked));
        assertTrue(State.get().account("sales01").locked);
    }
}
