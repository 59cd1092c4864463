/*
 * Checks that starting the upload service with the database-upload type, on behalf of the home
 * screen, sends one offline sale and one clock-in punch to the test server. It also checks that
 * the service shows an "Upload" progress notification and later removes it. With the server
 * stopped, the check is that the run ends with a single "Offline data" notification and no sale on
 * the server. Before each test, the server state is reset, the user signs in as dealer01, and one
 * row is put into each local database. startUpload creates the service, hands it the activity as
 * callbacks and calls onStartCommand by hand.
 */
package com.teltario.newaa.upload;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.teltario.newaa.Harness;
import com.teltario.newaa.home.MainActivity;
import com.teltario.newaa.service.UploadService;
import com.teltario.newaa.webservice.database.ClockInDataBaseHelper;
import com.teltario.newaa.webservice.database.DataBaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import standin.State;

/**
 * Job: the data waiting on the device (a sale saved offline, a clock-in punch) is uploaded in the
 * background when the upload service is started for the home screen, with a progress notification.
 */
@RunWith(AppTestRunner.class)
public class BackgroundUploadTest {
    @Before
    public void signIn() {
        State.get().reset();
        Harness.signIn("dealer01");
        Context app = RuntimeEnvironment.getApplication();
        DataBaseHelper.getDb(app).releaseDb();
        ClockInDataBaseHelper.getDb(app).releaseDb();
        // The sale and the punch carry the transaction ids tx-offline-1 and tx-punch-1, which the
        // tests later look for among the server's records.
        DataBaseHelper.getDb(app).add("H7NXBZ012345", "A1B2", null, null, "2024/06/01 10:00:00", null, -1,
                "2024/06/01 10:00:00", "tx-offline-1", "510", 2, "25.03", "121.56");
        ClockInDataBaseHelper.getDb(app).add("1001", "I", "2024-06-01 09:00:00", "10", "25.03", "121.56",
                "tx-punch-1", "N", 0, "");
    }

    @Test
    public void pendingSaleAndPunchAreUploaded() {
        NotificationManager nm = startUpload(Harness.start(MainActivity.class));
        // Taking element 0 is safe to rely on here, because startUpload has already asserted
        // exactly one notification.
        Notification progress = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Upload", shadowOf(progress).getContentTitle().toString());

        Harness.waitUntil("the sale and the punch on the server", () -> State.get().snRecords("dealer01").size() == 1
                && State.get().punches.size() == 1);
        // Waited for only after both records have arrived, because the progress notification must
        // disappear once the upload has finished.
        Harness.waitUntil("the progress notification gone", () -> shadowOf(nm).size() == 0);
        assertEquals("tx-offline-1", State.get().snRecords("dealer01").get(0).txId);
        assertEquals("tx-punch-1", State.get().punches.get(0).txId);
    }

    @Test
    public void serverDownEndsWithTheFailureNotification() {
        MainActivity home = Harness.start(MainActivity.class);
        // The server is stopped after the home screen has started, so only the upload meets a dead
        // server; the finally block restarts it, even when the wait times out, so that later tests
        // find it running.
        StandInServer.stop();
        try {
            NotificationManager nm = startUpload(home);
            // Exactly one notification, titled "Offline data", shows that the progress
            // notification was replaced or removed when the upload failed.
            Harness.waitUntil("the failure notification", () -> shadowOf(nm).size() == 1
                    && "Offline data".equals(shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle().toString()));
        } finally {
            StandInServer.ensureStarted();
        }
        // No sale may have reached the server state during the failed attempt.
        assertEquals(0, State.get().snRecords("dealer01").size());
    }

    /** The home screen binds the upload service, which is started for the database upload. */
    private static NotificationManager startUpload(MainActivity home) {
        // The service is created directly instead of through binding, and the start command is
        // delivered by hand with start id 1.
        UploadService service = Robolectric.buildService(UploadService.class).create().get();
        service.setCallbacks(home);
        Intent start = new Intent(home, UploadService.class);
        start.putExtra("type", UploadService.UPLOAD_DB);
        service.onStartCommand(start, 0, 1);
        NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is expected as soon as the start command returns, which is the
        // progress notification.
        assertEquals(1, shadowOf(nm).size());
        return nm;
    }
}
