/*
 * Shows university courses grouped by category in a tabbed pager, with a dropdown spinner as a
 * second way to choose the tab and a toolbar search box that filters the list. Loading goes
 * through a UniversityFetcher created in init. The public onFetchDataFinish and onFetchDataFail
 * methods receive the result: a success rebuilds the pager, tabs and spinner in setPager, and a
 * failure only refreshes the network warning. A keyword from an ACTION_SEARCH intent is kept in
 * mKeyword for later reloads, as is text typed into the SearchView.
 * Collapsing the search calls init again, which drops the keyword, the saved spinner position and
 * the old fetcher.
 */
package com.teltario.newaa.university;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.teltario.newaa.R;
import com.teltario.newaa.university.adapter.UniversityViewPagerAdapter;
import com.teltario.newaa.util.CustomSpinner;
import com.teltario.newaa.util.NoScrollViewPager;
import com.teltario.newaa.util.UiUtil;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.item.asusschool.CourseItem;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class UniversityMainActivity extends AppCompatActivity {
    SearchManager searchManager;
    private NoScrollViewPager mViewPager;
    private CustomSpinner mSpinnerCategory;
    private UniversityFetcher mUniversityFetcher;
    private String mKeyword;
    private TextView mWarningTxt;
    private TextView mNoDataTxt;
    private TabLayout mPagerTitleTab;
    private View mMask;
    /**
     * Index of the last spinner choice, reapplied after each pager rebuild; -1 means no choice has
     * been made yet.
     */
    private int mSpinnerSelectionPosition = -1;
    /**
     * Request code matched in onActivityResult to pick out results that carry a changed course
     * status.
     */
    private int COURSE_STATUS_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_university_main);
        init();
        findViews();
        setupToolbar();
        // Handles a search intent that started the activity, so a launch with a query fetches
        // filtered results.
        handleIntent(getIntent());

        // Connectivity is checked only on this first load; when offline the no-network view is
        // shown and onCreate makes no fetch.
        if (Util.isNetworkConnected(UniversityMainActivity.this)) {
            Util.toggleView(findViewById(R.id.tv_no_network), false);
            fetchData();
        } else {
            Util.toggleView(findViewById(R.id.tv_no_network), true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs after onCreate on every start and on each return to the foreground, so the
        // list is reloaded each time, filtered when a search left a keyword.
        if (mKeyword != null) {
            fetchData(mKeyword);
        } else {
            fetchData();
        }
    }

    /**
     * Resets search state and replaces the fetcher; it runs on start and again when the search
     * collapses or closes, so anything the previous fetcher held is discarded.
     */
    final void init() {
        mUniversityFetcher = new UniversityFetcher(this);
        mKeyword = null;
        mSpinnerSelectionPosition = -1;
    }

    final void fetchData() {
        mUniversityFetcher.fetchList();
    }

    private void fetchData(String keyword) {
        mUniversityFetcher.fetchList(keyword);
    }

    /**
     * A completed load arrives as a map from tab title to that tab's courses, which setPager turns
     * into pages.
     */
    public void onFetchDataFinish(HashMap<String, List<CourseItem>> productCourses) {
        setPager(productCourses);
    }

    /**
     * A failed load leaves the current pages in place and only updates the warning banner.
     */
    public void onFetchDataFail() {
        updateGlobalWarning();
    }

    private void findViews() {
        mViewPager = findViewById(R.id.vp_pager);
        mPagerTitleTab = findViewById(R.id.ty_tabs);
        mSpinnerCategory = findViewById(R.id.sp_category);
        mWarningTxt = findViewById(R.id.global_warning_text);
        mNoDataTxt = findViewById(R.id.no_data);
        mMask = findViewById(R.id.vw_mask);
    }

    private void setupToolbar() {
        UiUtil.setFullscreenMode(this);
        Toolbar actionBar = findViewById(R.id.toolbar);
        setSupportActionBar(actionBar);
        ActionBar ab = getSupportActionBar();

        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void setPager(final HashMap<String, List<CourseItem>> productCourses) {
        // A null or empty map takes the else branch, which clears pages and tabs and shows the
        // no-data text in place of the spinner.
        if (productCourses != null && productCourses.size() > 0) {
            // Tabs and spinner entries both come from iterating the same map's key set, so index i
            // names the same category in both as long as the map is not changed between the two
            // calls.
            final Pair<List<String>, List<UniversityListFragment>> tabs = getUniversityTabFragments(productCourses);
            final UniversityViewPagerAdapter adapter = new UniversityViewPagerAdapter(this, getSupportFragmentManager(), tabs.first, tabs.second);
            // Keeps one page on each side of the current one alive.
            mViewPager.setOffscreenPageLimit(1);
            mViewPager.setCurrentItem(1, false);
            mViewPager.setAdapter(adapter);

            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_university_category_item, getUniversityCategory(productCourses));
            spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_university_category_dropdown_item);
            mSpinnerCategory.setAdapter(spinnerArrayAdapter);
            mSpinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The spinner position is used directly as the pager page index, which relies
                    // on the shared key order of tabs and spinner entries.
                    mViewPager.setCurrentItem(position, false);
                    mNoDataTxt.setVisibility(View.GONE);
                    mSpinnerSelectionPosition = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Dims the screen with mMask while the dropdown is open and hides it again when it
            // closes.
            mSpinnerCategory.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {
                @Override
                public void onSpinnerOpened() {
                    mMask.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSpinnerClosed() {
                    mMask.setVisibility(View.GONE);
                }
            });

            if (mSpinnerCategory != null && mSpinnerCategory.getAdapter() != null) {
                // Reapplies the last choice after a reload: picking the third category stores 2,
                // and setSelection(2) fires onItemSelected, which moves the pager to page 2. A
                // stored -1 or 0 is skipped, and so is a choice the reloaded (e.g. searched) list
                // no longer has.
                if (mSpinnerSelectionPosition > 0 && mSpinnerSelectionPosition < spinnerArrayAdapter.getCount()) {
                    mSpinnerCategory.setSelection(mSpinnerSelectionPosition);
                }
            }

            mPagerTitleTab.setTabGravity(TabLayout.GRAVITY_FILL);
            mPagerTitleTab.setTabMode(TabLayout.MODE_SCROLLABLE);
            // Tab titles come from the adapter's getPageTitle, which returns the map keys.
            mPagerTitleTab.setupWithViewPager(mViewPager);

            mSpinnerCategory.setVisibility(View.VISIBLE);
            mNoDataTxt.setVisibility(View.INVISIBLE);

        } else {
            mViewPager.removeAllViews();
            mPagerTitleTab.removeAllTabs();
            mSpinnerCategory.setVisibility(View.GONE);
            mNoDataTxt.setVisibility(View.VISIBLE);
        }
        // Runs on both branches so the warning banner matches the fetcher's latest state after
        // every rebuild.
        updateGlobalWarning();
    }

    /**
     * Builds one UniversityListFragment per map key, gives it that key's course list, and returns
     * titles and fragments as two lists in the same order.
     */
    private Pair<List<String>, List<UniversityListFragment>> getUniversityTabFragments(final HashMap<String, List<CourseItem>> productCourses) {
        final List<UniversityListFragment> fragments = new ArrayList<>();
        final List<String> titles = new ArrayList<>();
        Iterator<String> keys = productCourses.keySet().iterator();

        while (keys.hasNext()) {
            final String tabTitle = keys.next();

            final UniversityListFragment fragment = UniversityListFragment.newInstance(tabTitle);
            fragment.setCourseList(productCourses.get(tabTitle));

            fragments.add(fragment);
            titles.add(tabTitle);
        }

        return Pair.create(titles, fragments);
    }

    /**
     * Returns the map keys in iteration order as the spinner entries.
     */
    private List<String> getUniversityCategory(final HashMap<String, List<CourseItem>> productCourses) {
        final List<UniversityListFragment> fragments = new ArrayList<>();
        final List<String> titles = new ArrayList<>();
        Iterator<String> keys = productCourses.keySet().iterator();

        while (keys.hasNext()) {
            final String tabTitle = keys.next();

            final UniversityListFragment fragment = UniversityListFragment.newInstance(tabTitle);
            fragment.setCourseList(productCourses.get(tabTitle));

            fragments.add(fragment);
            titles.add(tabTitle);
        }

        return titles;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_university, menu);

        // Get the SearchView and set the searchable configuration
        searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Links the SearchView to this activity's searchable configuration, so a submitted query
        // can come back as an ACTION_SEARCH intent.
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        closeButton.setImageResource(R.drawable.ic_remove);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                fetchData(query);
                // Returning false keeps the SearchView's default submit handling after the local
                // fetch.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every text change triggers a fetch, so the list filters while the user types;
                // the typed text is stored in mKeyword for later reloads.
                mKeyword = newText;
                fetchData(newText);
                return false;
            }
        });

        menu.findItem(R.id.search).setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search resets state and reloads the unfiltered list; returning
                // true lets the collapse go ahead.
                init();
                fetchData();
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar up arrow acts as back.
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void updateGlobalWarning() {
        // data type 1 means the last fetch failed on the network
        if (mUniversityFetcher.getDataType() == 1) {
            // Checks connectivity to choose between a server error message and a no-network
            // message.
            if (Util.isNetworkConnected(this)) {
                mWarningTxt.setText(R.string.cannot_connect_to_server_err);
            } else {
                mWarningTxt.setText(R.string.no_network_err);
            }
            Util.toggleView(findViewById(R.id.network_warning), true);
        } else {
            Util.toggleView(findViewById(R.id.network_warning), false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Only ACTION_SEARCH is acted on; its query becomes mKeyword, so onResume repeats the same
     * filtered load.
     */
    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SEARCH.equals(action)) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            mKeyword = query;
            fetchData(query);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Passes a status change for a course, identified by its title, to the fetcher.
        if (requestCode == COURSE_STATUS_REQUEST) {
            if (resultCode == RESULT_OK) {
                String courseStatus = intent.getStringExtra("COURSE_STATUS");
                String courseTitle = intent.getStringExtra("COURSE_TITLE");
                mUniversityFetcher.setCourseStatus(courseTitle, courseStatus);
            }
        }
    }
}
