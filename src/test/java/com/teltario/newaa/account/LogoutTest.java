package com.teltario.newaa.account;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;
import com.teltario.newaa.home.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;

import standin.State;

/** Job 8: logging out from the home menu, and a session the server no longer accepts (401). */
@RunWith(AppTestRunner.class)
public class LogoutTest {
    @Before
    public void setUp() {
        State.get().reset();
        Harness.signIn("dealer01");
    }

    @Test
    public void logoutFromHomeMenu() {
        MainActivity home = Harness.start(MainActivity.class);
        shadowOf(home).clickMenuItem(R.id.logout);
        Harness.waitUntil("logout dialog", () -> Dialogs.shows(home.getString(R.string.dlg_logout_desc)));
        Dialogs.ok();

        Started.activity(SignInActivity.class);
        assertFalse(home.getSharedPreferences("preFile", Context.MODE_PRIVATE).getBoolean("isLogin", true));
    }

    @Test
    public void rejectedSessionEndsInLogoutDialog() {
        synchronized (State.get()) {
            State.get().account("dealer01").deleted = true;
        }
        MainActivity home = Harness.start(MainActivity.class);
        Harness.waitUntil("session-expired dialog", () -> Dialogs.shows(home.getString(R.string.dlg_connection_expire)));
        Dialogs.ok();

        Started.activity(SignInActivity.class);
        assertFalse(home.getSharedPreferences("preFile", Context.MODE_PRIVATE).getBoolean("isLogin", true));
    }
}
