/*
 * Filters dealer01's PBA records by customer name through the search page, checks the tag bar and
 * the narrowed list, and then clears the filter. The list is built with its own ActivityController
 * so search can pause it, hand back the search page's result and resume it, in the order an
 * activity sees when another returns to it.
 */
package com.teltario.newaa.pba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.State;

/** Job: filter the PBA records by customer name; the tag bar shows the filter and clear drops it. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class PbaFilterTest {
    @Before
    public void signIn() {
        State.get().reset();
        Harness.signIn("dealer01");
    }

    @Test
    public void filterByNameThenClear() {
        ActivityController<PBAListActivity> controller = Robolectric.buildActivity(PBAListActivity.class).setup();
        PBAListActivity a = controller.get();
        // Four groups without a filter; waiting here keeps the search from starting before the
        // first load.
        Pba.list(a, 4);
        Intent search = PbaFilterTest.search(controller, "bob");

        // The bob filter leaves two groups.
        ExpandableListView list = Pba.list(a, 2);
        assertEquals(View.VISIBLE, a.findViewById(R.id.LinearTagBar).getVisibility());
        assertEquals("bob", ((TextView) a.findViewById(R.id.tag1)).getText().toString());
        // bob fills tag1 only, and tags for filters not set stay GONE, as checked on tag3.
        assertEquals(View.GONE, a.findViewById(R.id.tag3).getVisibility());
        // In group 1 the fourth visible product row is the customer line, name then phone.
        assertEquals("Bob Lee 0922000111", Pba.expand(list, 1).get(3));

        a.findViewById(R.id.tv_clear).performClick();
        // Clear finishes this list and starts a fresh PBAListActivity rather than refreshing in
        // place.
        assertTrue(a.isFinishing());
        assertEquals(PBAListActivity.class.getName(), Harness.nextStarted().getComponent().getClassName());
    }

    /** Opens the search page from the menu, types the name and hands its result back to the list. */
    static Intent search(ActivityController<PBAListActivity> controller, String name) {
        PBAListActivity a = controller.get();
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.pba_search, 0);
        // The search page is started for a result, and this same intent is later passed to
        // receiveResult so the result matches the request.
        Intent search = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(SearchFilterActivity.class.getName(), search.getComponent().getClassName());
        SearchFilterActivity f = Harness.start(SearchFilterActivity.class, search);
        ((EditText) f.findViewById(R.id.ed_customerName)).setText(name);
        f.findViewById(R.id.btn_search).performClick();
        // Searching must finish the page with RESULT_OK, and its result intent is handed to the
        // list unchanged.
        assertTrue(f.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
        // Pause, deliver, resume: the order the framework uses when an activity returns, so code
        // that reacts on resume sees the new filter.
        controller.pause();
        shadowOf(a).receiveResult(search, Activity.RESULT_OK, shadowOf(f).getResultIntent());
        controller.resume();
        return search;
    }
}
