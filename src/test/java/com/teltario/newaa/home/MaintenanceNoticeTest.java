package com.teltario.newaa.home;

import static org.junit.Assert.assertTrue;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.microsoft.appcenter.AppCenter;
import com.teltario.newaa.Harness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import standin.State;

/**
 * Job: a maintenance window in Remote Config shows a notice on home, and AppCenter starts.
 * Here the Remote Config fetch fails (no Firebase project), so the code reads the values it holds:
 * the test gives them as defaults.
 */
@RunWith(AppTestRunner.class)
public class MaintenanceNoticeTest {
    private static final String MESSAGE = "The servers are being updated. Some data may be missing.";

    @Before
    public void setUp() {
        State.get().reset();
    }

    @Test
    public void runningWindowShowsTheNotice() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        long now = System.currentTimeMillis();
        String window = "{\"is_test\":true,\"date\":[{\"start_date\":\"" + f.format(new Date(now - 3600_000L))
                + "\",\"end_date\":\"" + f.format(new Date(now + 3600_000L)) + "\",\"message\":\"" + MESSAGE + "\"}]}";
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("system_maintenance", window));

        Home.signedIn("dealer01");

        Harness.waitUntil("maintenance notice", () -> Home.alert(MESSAGE) != null);
        assertTrue(AppCenter.isConfigured());
    }
}
