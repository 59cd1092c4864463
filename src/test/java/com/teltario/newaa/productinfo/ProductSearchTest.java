/*
 * Tests keyword search from the product grid's toolbar. A submitted query must start
 * SearchProductResultActivity with the keyword. The result list gathers all pages, here six
 * products in two pages of five. A tapped result opens ProductDetailActivity with type 1 and row 1
 * keys. search and names are shared helpers, and ProductRulesTest uses search for its no-result
 * case.
 */
package com.teltario.newaa.productinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;
import com.teltario.newaa.webservice.item.productinfo.ProductItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.State;

/** Job: products found by a keyword typed in the grids' toolbar (every result page), a name opening the product. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ProductSearchTest {
    @Before
    public void signIn() {
        State.get().reset();
        Harness.signIn("dealer01");
    }

    static SearchProductResultActivity search(String keyword) {
        // The result screen is started directly with only the "keyword" extra, skipping the
        // toolbar.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchProductResultActivity.class)
                .putExtra("keyword", keyword);
        return Harness.start(SearchProductResultActivity.class, intent);
    }

    static List<String> names(SearchProductResultActivity a, int count) {
        ListView list = a.findViewById(R.id.listview);
        // The wait ends when the adapter holds exactly count items, so all pages must have
        // arrived. String.valueOf of each item gives its name.
        Harness.waitUntil(count + " results", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            names.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return names;
    }

    @Test
    public void keywordResultsOpenProduct() {
        ProductLineActivity lines = Harness.start(ProductLineActivity.class);
        // Pending main-looper work runs first, so the toolbar menu holds the search item.
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem field = ((Toolbar) lines.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        // The action view is expanded first so the SearchView exists. setQuery with true submits
        // the query at once.
        field.expandActionView();
        ((SearchView) field.getActionView()).setQuery("o", true);
        Intent found = Harness.nextStarted();
        assertEquals(SearchProductResultActivity.class.getName(), found.getComponent().getClassName());
        assertEquals("o", found.getStringExtra("keyword"));
        // six products on sale in Taiwan hold an "o": two pages of five
        SearchProductResultActivity a = Harness.start(SearchProductResultActivity.class, found);
        assertEquals("o", a.getSupportActionBar().getTitle().toString());
        // The results are checked in their returned order across both pages.
        assertEquals(Arrays.asList("Notebook X15", "Notebook X13 Slim", "Notebook B14 Business", "Gaming Laptop G16",
                "Monitor M27", "Monitor M27 Gaming"), names(a, 6));

        ListView list = a.findViewById(R.id.listview);
        // Position 2 is Notebook B14 Business, so the intent should carry P1003.
        shadowOf(list).performItemClick(2);
        Intent detail = Harness.nextStarted();
        // Search results use type 1, whose id sits under fieldTags[1][0] instead of row 0.
        assertEquals(1, detail.getIntExtra("type", -1));
        assertEquals("P1003", detail.getStringExtra(ProductItem.fieldTags[1][0]));
        ProductDetailActivity product = Harness.start(ProductDetailActivity.class, detail);
        // The detail screen accepts the type 1 intent and takes its title from it.
        assertEquals("Notebook B14 Business", product.getSupportActionBar().getTitle().toString());
    }
}
