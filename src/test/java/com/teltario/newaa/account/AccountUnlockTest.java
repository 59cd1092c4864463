package com.teltario.newaa.account;

import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;
import com.teltario.newaa.home.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;

import standin.State;

/** Job: a locked account is unlocked from the sign-in screen's dialog and can then sign in. */
@RunWith(AppTestRunner.class)
public class AccountUnlockTest {
    @Before
    public void setUp() {
        State.get().reset();
    }

    @Test
    public void unlockFromTheLockedStateThenSignIn() {
        SignInActivity activity = SignInTest.login("locked01", State.PASSWORD, false);
        Harness.waitUntil("unlock dialog", () -> Dialogs.shows(activity.getString(R.string.login_err_d)));
        Dialogs.click(DialogInterface.BUTTON_POSITIVE);
        Harness.waitUntil("server unlocks", () -> {
            // The flag is read while holding the State monitor, as the other tests do whenever
            // they read server state.
            synchronized (State.get()) {
                return !State.get().account("locked01").locked;
            }
        });

        SignInTest.login("locked01", State.PASSWORD, false);
        Started.activity(MainActivity.class);
        // The account must still be unlocked after the successful sign-in.
        assertFalse(State.get().account("locked01").locked);
    }
}
