/*
 * Checks the path from the PBA list's info menu item to the how-it-works screen. The screen should
 * load HTML containing "How PBA works" into its WebView and keep the no-data view hidden.
 */
package com.teltario.newaa.pba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;

import standin.State;

/** Job: "how PBA works" from the list menu, shown as HTML. */
@RunWith(AppTestRunner.class)
public class PbaHowItWorksTest {
    @Before
    public void signIn() {
        // The shared State is reset before signing in, so each test starts from the same data.
        State.get().reset();
        Harness.signIn("dealer01");
    }

    @Test
    public void pageShownFromMenu() {
        PBAListActivity a = Harness.start(PBAListActivity.class);
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.pba_info, 0);
        // The menu action only starts an intent, so the test reads that intent back and starts the
        // target activity with it.
        Intent info = Harness.nextStarted();
        assertEquals(PBAHowItWorkActivity.class.getName(), info.getComponent().getClassName());

        PBAHowItWorkActivity h = Harness.start(PBAHowItWorkActivity.class, info);
        WebView page = h.findViewById(R.id.wv_how_it_work_content);
        // The page arrives asynchronously, so the test polls until the WebView shadow records a
        // loadDataWithBaseURL call.
        Harness.waitUntil("page", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("How PBA works"));
        assertEquals(View.GONE, h.findViewById(R.id.noData).getVisibility());
    }
}
