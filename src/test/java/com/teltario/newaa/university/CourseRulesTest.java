/*
 * Marks dealer01's server account as deleted after signing in, so its tokens no longer open
 * anything. The test then opens the course list and checks three things: the warning bar text,
 * that no tabs were built, and that the connection-expired alert is showing.
 */
package com.teltario.newaa.university;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.State;

/** The course list's error path: an ended session brings the expiry dialog and the warning bar, and no pages. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class CourseRulesTest {
    @Before
    public void signIn() {
        State.get().reset();
        Harness.signIn("dealer01");
    }

    @Test
    public void endedSessionShowsExpiryAndWarning() {
        synchronized (State.get()) {
            State.get().account("dealer01").deleted = true;   // its tokens open nothing now
        }
        UniversityMainActivity a = Harness.start(UniversityMainActivity.class);
        View warning = a.findViewById(R.id.network_warning);
        // The warning bar is waited for, and the later checks read the screen only after it has
        // appeared.
        Harness.waitUntil("warning bar", () -> warning.getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.cannot_connect_to_server_err),
                ((TextView) a.findViewById(R.id.global_warning_text)).getText().toString());
        // No tab is built, since no course data came back.
        assertEquals(0, Courses.tabs(a).size());

        // The latest alert must be the showing dialog with the connection-expired message.
        AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(expired.isShowing());
        assertEquals(a.getString(R.string.dlg_connection_expire), shadowOf(expired).getMessage().toString());
    }
}
