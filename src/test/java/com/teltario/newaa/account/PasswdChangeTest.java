package com.teltario.newaa.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.widget.EditText;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;
import com.teltario.newaa.home.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;

import standin.State;

/** Job: change password; the old one must be right, success logs out to sign-in. */
@RunWith(AppTestRunner.class)
public class PasswdChangeTest {
    @Before
    public void setUp() {
        // The reset has to come before signIn, so the sign-in runs against fresh accounts and
        // sessions.
        State.get().reset();
        Harness.signIn("dealer01");
    }

    /**
     * Puts the same value in new and confirm, so a mismatch between the two is not exercised here,
     * then taps submit. The server reply comes later, so callers wait before they assert.
     */
    private static PasswdChangeActivity change(String oldPwd, String newPwd) {
        PasswdChangeActivity activity = Harness.start(PasswdChangeActivity.class);
        ((EditText) activity.findViewById(R.id.oldPwd)).setText(oldPwd);
        ((EditText) activity.findViewById(R.id.newPwd)).setText(newPwd);
        ((EditText) activity.findViewById(R.id.confirmPwd)).setText(newPwd);
        activity.findViewById(R.id.submit).performClick();
        return activity;
    }

    @Test
    public void newPasswordLogsOutAndSignsIn() {
        PasswdChangeActivity activity = change(State.PASSWORD, "N3wPass");
        Harness.waitUntil("changed dialog", () -> Dialogs.shows(activity.getString(R.string.pwd_reset_content)));
        Dialogs.ok();
        Started.activity(SignInActivity.class);
        // The default of true means this only passes if isLogin was written as false; a removed
        // key would make it fail.
        assertFalse(activity.getSharedPreferences("preFile", Context.MODE_PRIVATE).getBoolean("isLogin", true));

        // Signing in with N3wPass proves the server kept the new password.
        SignInTest.login("dealer01", "N3wPass", false);
        Started.activity(MainActivity.class);
    }

    @Test
    public void endedSessionLogsOutWithoutCrash() {
        synchronized (State.get()) {
            State.get().account("dealer01").deleted = true;   // the server answers 401
        }
        PasswdChangeActivity activity = change(State.PASSWORD, "N3wPass");
        Harness.waitUntil("session-expired dialog", () -> Dialogs.shows(activity.getString(R.string.dlg_connection_expire)));
        Dialogs.ok();
        Started.activity(SignInActivity.class);
        assertFalse(activity.getSharedPreferences("preFile", Context.MODE_PRIVATE).getBoolean("isLogin", true));
    }

    @Test
    public void wrongOldPasswordIsRefused() {
        PasswdChangeActivity activity = change("wrong", "N3wPass");
        EditText oldPwd = activity.findViewById(R.id.oldPwd);
        // The error appears only once the server has answered, so the test polls for it instead of
        // reading it at once.
        Harness.waitUntil("old password error", () -> oldPwd.getError() != null);

        assertEquals(activity.getString(R.string.pwd_not_match), oldPwd.getError().toString());
        // The account's stored password in State is still the original one.
        assertEquals(State.PASSWORD, State.get().account("dealer01").password);
    }
}
