/*
 * Shows a list of PBA records in an expandable list and lets the user narrow it with a search
 * filter. onResume reads the filter mode TAG_FILTER_TYPE to show or hide the tag bar, then calls
 * fetchData, which passes the login id and the filter fields to PBAFetcher. Results come back
 * through onFetchDataFinish or onFetchDataFail, and both end by updating the network warning. The
 * search page is opened for a result from the toolbar menu. onActivityResult copies its extras
 * into the filter fields before onResume runs again, so the next fetch already uses them.
 */
package com.teltario.newaa.pba;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.teltario.newaa.R;
import com.teltario.newaa.pba.model.PBAListViewModel;
import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.AAViewModelTransfer;
import com.teltario.newaa.util.UiUtil;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.item.pba.PBAList;
import com.beardedhen.androidbootstrap.BootstrapLabel;
import com.beardedhen.androidbootstrap.TypefaceProvider;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PBAListActivity extends AppCompatActivity {
    // request code for the search filter page
    public final static int SEARCH_FILTER_REQUEST = 1;

    /**
     * Name and phone start as empty strings because showTagBar compares them with equals("") to
     * decide whether each tag is shown.
     */
    private String mStrCustomerName = "";
    private String mStrCustomerPhone = "";
    /**
     * The start and end times stay null until onActivityResult fills them, and fetchData passes
     * them to the fetcher as they are.
     */
    private String mStrStartTime;
    private String mStrEndTime;

    private String mAccount;
    ExpandableListViewAdapter mExLvAdapterPba;
    private BootstrapLabel mTag1, mTag2, mTag3;
    private TextView mTvClear, mTvNoData;

    /**
     * Per instance, so a list relaunched after a submit starts in NORMAL mode with its empty
     * filter; it is set by onActivityResult and set back to NORMAL by the clear link and by
     * onBackPressed.
     */
    public int TAG_FILTER_TYPE;

    private PBAFetcher mPBAFetcher;
    private LinearLayout mLinearTagBar;
    ExpandableListView mExLvPba;

    /**
     * Mirrors the adapter's data so the group click handler can look up a group's view type by
     * position; it is empty until the first fetch finishes.
     */
    List<PBAListViewModel> pbaLists = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before init and findViews look up views, and findViews must run
        // before setupView, which uses mExLvPba.
        setContentView(R.layout.activity_pba);

        TypefaceProvider.registerDefaultIconSets();
        init();
        setupToolbar();
        findViews();
        setupView();
        // The add form is not opened for a result; the list still refreshes on return because
        // onResume fetches again.
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab_pba_add);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent send = new Intent(PBAListActivity.this, PBAFormAddProductActivity.class);
                startActivity(send);

            }
        });
    }

    private void init(){
        mAccount = Preference.getLoginId();
        mPBAFetcher = new PBAFetcher(this);
    }


    private void setupView() {
        // setupView also runs from onActivityResult, which installs a fresh adapter; the onResume
        // that follows fetches data and fills it.
        mExLvAdapterPba = new ExpandableListViewAdapter(this);
        mExLvPba.setAdapter(mExLvAdapterPba);
        mExLvPba.setGroupIndicator(null);
        mExLvPba.setDivider(null);

        //lock  group click event
        mExLvPba.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so header groups never expand or collapse,
                // while every other group keeps the default toggle.
                return pbaLists.get(groupPosition).getViewType() == Util.PBA_GROUP_TYPE.PBA_HEADER;
            }
        });

    }

    private void findViews() {
        mTag1 = (BootstrapLabel) findViewById(R.id.tag1);
        mTag2 = (BootstrapLabel) findViewById(R.id.tag2);
        mTag3 = (BootstrapLabel) findViewById(R.id.tag3);
        mTvClear = (TextView) findViewById(R.id.tv_clear);
        mTvNoData = (TextView) findViewById(R.id.tv_DailyNoData);
        mExLvPba = findViewById(R.id.expandableListView);
        mLinearTagBar = (LinearLayout) findViewById(R.id.LinearTagBar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setting Tag Bar View
        if (TAG_FILTER_TYPE == Util.PBA_STATUS.SEARCH){
            showTagBar();
        }else{
            hideTagBar();
            mTvClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing resets the mode to NORMAL, then finishes and restarts with
                    // the same intent, so the new instance starts with empty filter fields.
                    TAG_FILTER_TYPE = Util.PBA_STATUS.NORMAL;
                    Intent intent = getIntent();
                    finish();
                    startActivity(intent);
                }
            });
        }
        // link with server get PBA data list
        fetchData(TAG_FILTER_TYPE);
    }

    private void hideTagBar() {
        mLinearTagBar.setVisibility(View.GONE);
    }

    private void showTagBar() {
        mLinearTagBar.setVisibility(View.VISIBLE);
        // show tag1 tag2 tag3
        if(!mStrCustomerName.equals("")){
            mTag1.setVisibility(View.VISIBLE);
            mTag1.setText(mStrCustomerName);
        } else {
            mTag1.setVisibility(View.GONE);
        }
        if(!mStrCustomerPhone.equals("")){
            mTag2.setVisibility(View.VISIBLE);
            mTag2.setText(mStrCustomerPhone);
        } else {
            mTag2.setVisibility(View.GONE);
        }
        if (mStrStartTime.equals("") && mStrEndTime.equals("")) {
            mTag3.setVisibility(View.GONE);
        } else {
            mTag3.setVisibility(View.VISIBLE);
            mTag3.setText(mStrStartTime+" - "+mStrEndTime);
        }
    }

    private void fetchData(int filterType){
        mPBAFetcher.fetchList(
                filterType,
                mAccount,
                mStrCustomerName,
                mStrCustomerPhone,
                mStrStartTime,
                mStrEndTime);
    }

    public void onFetchDataFinish(List<PBAList> pbaList){
        // Swapping the operands reverses compareToIgnoreCase, so the time strings are ordered from
        // the greatest text value down, comparing character by character.
        Collections.sort(pbaList, new Comparator<PBAList>() {
            @Override
            public int compare(PBAList pbaList1, PBAList pbaList2) {
                //descending order
                return pbaList2.getTimeLong().compareToIgnoreCase(pbaList1.getTimeLong());
            }
        });
        // The adapter and pbaLists are both built from the same sorted input, so their group
        // positions line up for the click handler.
        mExLvAdapterPba.setData(AAViewModelTransfer.transferToPBAList(pbaList));
        mExLvAdapterPba.notifyDataSetChanged();
        pbaLists = AAViewModelTransfer.transferToPBAList(pbaList);

        // The empty check uses the raw fetched list, not the transformed one.
        if (pbaList.size() == 0){
            mTvNoData.setVisibility(View.VISIBLE);
        }else{
            mTvNoData.setVisibility(View.GONE);
        }
        // no-network message
        updateGlobalWarning();
    }

    public void onFetchDataFail(){
        // no-network message
        updateGlobalWarning();
    }

    /**
     *To show no-network message if there is any fetching issues.
     */
    private void updateGlobalWarning() {
        // When the fetcher reports data type 1 the warning bar is shown. Its text depends on the
        // network state: with a connection it reports that the server could not be reached, and
        // without one it reports no network.
        if (mPBAFetcher.getmDataType() == 1){
            if (Util.isNetworkConnected(this)){
                ((TextView) findViewById(R.id.global_warning_text)).setText(R.string.cannot_connect_to_server_err);
            }else{
                ((TextView) findViewById(R.id.global_warning_text)).setText(R.string.no_network_err);
            }
            Util.toggleView(findViewById(R.id.network_warning), true);
        } else {
            Util.toggleView(findViewById(R.id.network_warning), false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed(); // close this activity and return to preview activity (if there is any)
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This runs after super, so the next time the list opens it starts in NORMAL mode with no
        // filter.
        TAG_FILTER_TYPE = Util.PBA_STATUS.NORMAL;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pba_mainpage, menu);

        // for tint icon color
        for(int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setIcon(item.getIcon());
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the search page changes the filter. A back press, or a search
        // with every field empty, finishes without a result, which leaves the current filter in
        // place.
        if ( requestCode == SEARCH_FILTER_REQUEST && resultCode == Activity.RESULT_OK){
            mStrCustomerName = data.getStringExtra("CUSTOMER_NAME");
            mStrCustomerPhone = data.getStringExtra("CUSTOMER_PHONE");
            mStrStartTime = data.getStringExtra("START_TIME");
            mStrEndTime = data.getStringExtra("END_TIME");
            // If the extra is missing the mode falls back to NORMAL, and onResume then hides the
            // tag bar.
            TAG_FILTER_TYPE = data.getIntExtra("TAG_FILTER_TYPE", Util.PBA_STATUS.NORMAL);
            setupView();
        }
    }

    private void setupToolbar() {
        UiUtil.setFullscreenMode(this);

        // 1. Setup Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextAppearance(this, R.style.Toolbar_TitleText);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The listener returns false for every item, including the two it handles.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.pba_info:
                        // State Info
                        Intent sendInfo = new Intent(PBAListActivity.this, PBAHowItWorkActivity.class);
                        startActivity(sendInfo);
                        break;
                    case R.id.pba_search:
                        // Search filter
                        Intent sendSearch = new Intent(PBAListActivity.this, SearchFilterActivity.class);
                        // Opened for a result so that onActivityResult receives the chosen filter
                        // under SEARCH_FILTER_REQUEST.
                        startActivityForResult(sendSearch, SEARCH_FILTER_REQUEST);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // 2. Enable Back Button on ActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }


}
