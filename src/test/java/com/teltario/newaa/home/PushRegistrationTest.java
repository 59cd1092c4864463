package com.teltario.newaa.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.teltario.newaa.Harness;
import com.teltario.newaa.IChannelApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.State;

/**
 * Job 5: with the notification permission held, home asks Firebase for the push token. Here
 * (no Play services) the token task fails, and the code's handling runs: it logs the failure and
 * neither sends a token nor stores a DeviceToken row.
 */
@RunWith(AppTestRunner.class)
public class PushRegistrationTest {
    private static final String FAILED = "Fetching FCM registration token failed";

    @Before
    public void setUp() {
        State.get().reset();
    }

    @Test
    public void failedTokenTaskSendsAndStoresNothing() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");

        Home.signedIn("dealer01");

        Harness.waitUntil("token failure handled", () -> ShadowLog.getLogsForTag(FAILED).size() > 0);
        assertEquals(0, IChannelApp.getInstance().getDaoSession().getDeviceTokenDao().count());
        synchronized (State.get()) {
            assertTrue(State.get().deviceTokens.isEmpty());
        }
    }
}
