package com.teltario.newaa.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.teltario.newaa.Harness;
import com.teltario.newaa.IChannelApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import standin.State;

/**
 * Job: on a fresh install home asks for the notification permission; once it is allowed, it asks
 * Firebase for the push token. Here (no Play services) the token task fails, and the code's
 * handling runs: it logs the failure and neither sends a token nor stores a DeviceToken row.
 */
@RunWith(AppTestRunner.class)
public class PushRegistrationTest {
    private static final String FAILED = "Fetching FCM registration token failed";

    @Before
    public void setUp() {
        State.get().reset();
    }

    @Test
    public void freshInstallAsksThenFetchesTheToken() {
        MainActivity home = Home.signedIn("dealer01");
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(new String[] {"android.permission.POST_NOTIFICATIONS"}, asked.requestedPermissions);
        assertTrue(ShadowLog.getLogsForTag(FAILED).isEmpty());

        // the user allows it: the answer reaches the callback, which asks Firebase for the token
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});

        Harness.waitUntil("token failure handled", () -> ShadowLog.getLogsForTag(FAILED).size() > 0);
        assertEquals(0, IChannelApp.getInstance().getDaoSession().getDeviceTokenDao().count());
        synchronized (State.get()) {
            assertTrue(State.get().deviceTokens.isEmpty());
        }
    }
}
