/*
 * Helpers for the course tests that read the university screen's views: the titles of the tab
 * layout, the list on the pager's current page (found through its fragment), and each row's title
 * and status text once the list holds an expected number of rows.
 */
package com.teltario.newaa.university;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.teltario.newaa.Harness;
import com.teltario.newaa.R;

import java.util.ArrayList;
import java.util.List;

/** What the course tests read off the course screens. */
final class Courses {
    private Courses() {
    }

    /**
     * Reads each tab's text in tab order; a tab with null text adds the string "null", since
     * String.valueOf takes the Object overload.
     */
    static List<String> tabs(UniversityMainActivity a) {
        TabLayout tabs = a.findViewById(R.id.ty_tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return titles;
    }

    /** The course list of the pager's current page. */
    static RecyclerView page(UniversityMainActivity a) {
        ViewPager pager = a.findViewById(R.id.vp_pager);
        // The tag matches the name FragmentPagerAdapter gives the fragment at a pager position:
        // "android:switcher:", then the pager id, then the position.
        Fragment page = a.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_pager + ":" + pager.getCurrentItem());
        // Gives null while that fragment is missing or not yet added, so callers can poll; the
        // cast expects the fragment's root view to be the RecyclerView itself.
        return page == null || !page.isAdded() ? null : (RecyclerView) page.getView();
    }

    /** "title status" of each row of the current page, once it shows count rows. */
    static List<String> rows(UniversityMainActivity a, int count) {
        // RecyclerView children are the attached row views, not adapter items, so count means rows
        // laid out on screen.
        Harness.waitUntil(count + " courses", () -> page(a) != null && page(a).getChildCount() == count);
        RecyclerView list = page(a);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tv_course_title)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_course_status)).getText());
        }
        return rows;
    }
}
