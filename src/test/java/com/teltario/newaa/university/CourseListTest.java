/*
 * Checks the university course list reached from the home screen's course tile. It expects four
 * tabs, five courses newest first with dealer01's statuses, and a category spinner that moves to
 * one product's courses. It also checks that the toolbar search narrows both the tabs and the
 * rows. CourseDetailTest reuses fromHome to get the tile's intent.
 */
package com.teltario.newaa.university;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;
import com.teltario.newaa.home.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import standin.State;

/** Job: the course list, "All" first and then a tab per product, each course with the account's status; search filters it. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class CourseListTest {
    @Before
    public void signIn() {
        State.get().reset();
        Harness.signIn("dealer01");
    }

    /** The intent of the home screen's course tile. */
    static Intent fromHome() {
        MainActivity home = Harness.start(MainActivity.class);
        // Anything the home screen started on its own is drained first, so the next started intent
        // is the tile's.
        while (Harness.nextStarted() != null) {
            // what the home screen started by itself
        }
        home.findViewById(R.id.cl_university).performClick();
        Intent intent = Harness.nextStarted();
        // The tile must start UniversityMainActivity; the intent is returned so callers can start
        // that screen with it.
        assertEquals(UniversityMainActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void productTabsStatusesAndSearch() {
        UniversityMainActivity a = Harness.start(UniversityMainActivity.class, fromHome());
        Harness.waitUntil("tabs", () -> Courses.tabs(a).size() == 4);
        assertEquals(Arrays.asList("All", "Monitor", "Notebook", "Phone"), Courses.tabs(a));
        // newest first, with dealer01's results
        assertEquals(Arrays.asList("Phone camera workshop In review", "Phones and notebooks together Not started",
                "Selling monitors Passed", "Notebook basics Not started", "Company introduction Not started"),
                Courses.rows(a, 5));

        // the category spinner moves the pager
        ((Spinner) a.findViewById(R.id.sp_category)).setSelection(2);
        // Spinner position 2 is the Notebook tab, counting All as 0, so only the two notebook
        // courses remain.
        assertEquals(Arrays.asList("Phones and notebooks together Not started", "Notebook basics Not started"),
                Courses.rows(a, 2));

        MenuItem search = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("monitor", false);
        // Setting the query without submitting filters the list, leaving only the Monitor tab
        // beside All and a single row.
        Harness.waitUntil("filtered tabs", () -> Courses.tabs(a).size() == 2);
        assertEquals(Arrays.asList("All", "Monitor"), Courses.tabs(a));
        assertEquals(Arrays.asList("Selling monitors Passed"), Courses.rows(a, 1));
    }
}
