/*
 * Starts MainActivity in three stored-session cases and checks where the launch ends up. A fresh
 * install goes to sign-in, a session saved with this app version stays on home, and a session
 * saved with another version is logged out. Each case resets State first, then judges the outcome
 * from the started intents, whether home is finishing and the isLogin preference.
 */
package com.teltario.newaa.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;
import com.teltario.newaa.account.SignInActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.State;

/** Job: the launcher checks the stored login and its app version. */
@RunWith(AppTestRunner.class)
public class StartTest {
    /**
     * Masking the intent flags with this value and comparing the result to it checks that both
     * flags are set, while any other flags are ignored.
     */
    private static final int NEW_TASK_CLEAR_TASK = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;

    @Before
    public void setUp() {
        State.get().reset();
    }

    @Test
    public void freshInstallLandsOnSignInOnce() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The package's launch intent must resolve to MainActivity, so the test starts home
        // exactly as the launcher would.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        // onCreate and onResume both log out; sign-in opens once, in a new task
        List<Intent> started = Home.started();
        assertEquals(1, started.size());
        assertEquals(SignInActivity.class.getName(), started.get(0).getComponent().getClassName());
        assertEquals(NEW_TASK_CLEAR_TASK, started.get(0).getFlags() & NEW_TASK_CLEAR_TASK);
        assertTrue(home.isFinishing());
    }

    @Test
    public void storedSessionOfThisVersionStaysHome() {
        MainActivity home = Home.signedIn("dealer01");

        assertFalse(home.isFinishing());
        assertTrue(home.findViewById(R.id.rv_menu) != null);
        assertFalse(Home.startedAny(SignInActivity.class));
    }

    @Test
    public void storedSessionOfAnotherVersionLogsOut() {
        Harness.signIn("dealer01");
        // commit writes at once, so the mismatched version is already stored when the activity
        // reads it.
        Home.prefs().edit().putString("app_version", "2.2.29").commit();

        MainActivity home = Harness.start(MainActivity.class);

        Home.take(SignInActivity.class);
        assertTrue(home.isFinishing());
        assertFalse(Home.prefs().getBoolean("isLogin", true));
    }
}
