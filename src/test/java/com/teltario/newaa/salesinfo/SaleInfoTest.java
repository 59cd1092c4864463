/*
 * Checks the sales-information screen's three tabs and how they link to the pager. It then checks
 * the category filter and the keyword search on the point list page. The point list must be loaded
 * first; after that a category is picked from the filter dialog, and last a keyword is typed into
 * the search box.
 */
package com.teltario.newaa.salesinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.teltario.newaa.Harness;
import com.teltario.newaa.PagerSlidingTabStrip;
import com.teltario.newaa.R;
import com.teltario.newaa.SaleInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import standin.State;

/** Job: sales information - three pages under tabs, the category filter and the keyword search. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class SaleInfoTest {
    @Before
    public void signIn() {
        State.get().reset();
        Harness.signIn("dealer01");
    }

    @Test
    public void tabsFilterAndSearch() {
        SaleInfoActivity a = Harness.start(SaleInfoActivity.class);
        ViewPager pager = Sales.pager(a);
        // The tab strip's first child is the row holding one TextView per tab.
        ViewGroup tabs = (ViewGroup) ((PagerSlidingTabStrip) a.findViewById(R.id.ty_tabs)).getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertEquals("Sales record", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Point list", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals("Target hit rate", ((TextView) tabs.getChildAt(2)).getText().toString());

        // a tap on a tab selects its page, a swipe moves the highlight
        tabs.getChildAt(2).performClick();
        // Clicking the third tab selects page index 2.
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertTrue(tabs.getChildAt(1).isSelected());
        assertFalse(tabs.getChildAt(2).isSelected());

        RecyclerView points = a.findViewById(R.id.pointList);
        // Eight rows before filtering: three product headers and five models.
        Harness.waitUntil("the point list", () -> Sales.rows(points).size() == 8);

        // the filter offers the categories of the hit-rate data; the page showing takes the choice
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        toolbar.getMenu().findItem(R.id.filter).getActionView().performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        assertEquals(Arrays.asList("All", "Mobile", "Notebook", "Desktop"), Arrays.asList(
                choices.getAdapter().getItem(0), choices.getAdapter().getItem(1),
                choices.getAdapter().getItem(2), choices.getAdapter().getItem(3)));
        // Position and id 3 pick Desktop, the fourth choice checked above.
        choices.performItemClick(choices.getAdapter().getView(3, null, choices), 3, 3);
        assertFalse(dialog.isShowing());
        // Two rows: the Desktop header and its one model, DT-5.
        Harness.waitUntil("the Desktop rows", () -> Sales.rows(points).size() == 2);
        assertEquals("Desktop", Sales.rows(points).get(0));
        assertTrue(Sales.rows(points).get(1).startsWith("DT-5|Point: 80"));

        // the search box filters the models by keyword
        SearchView search = a.findViewById(R.id.searchView);
        // The keyword is lower case while the model is NB-14 Pro, so the search ignores case;
        // false leaves the query unsubmitted, so the rows follow the text as it changes.
        search.setQuery("nb-14", false);
        // One row only, with no product header left.
        Harness.waitUntil("the matching model", () -> Sales.rows(points).size() == 1);
        assertTrue(Sales.rows(points).get(0).startsWith("NB-14 Pro|Point: 150"));
    }
}
