/*
 * Lets the user choose a state or province of a country and type a company name, then opens
 * SearchCompanyResultActivity with both as search conditions. StateProvinceCityFetcher loads the
 * province list for the "COUNTRY_ID" extra and calls back onFetchDataFinish or onFetchDataFail.
 * Both callbacks end in updateGlobalWarning, which enables or disables the search button from the
 * fetcher's data type and dismisses the progress dialog. The search button calls
 * ValidatorUtil.validate; onValidationSucceeded, the OnSetValidationListener callback, builds the
 * result intent. findViews must run before setupToolbar and Init, since both read the fields it
 * sets.
 */
package com.teltario.newaa.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.teltario.newaa.R;
import com.teltario.newaa.account.adapter.DialogListAdapter;
import com.teltario.newaa.register.StateProvinceCityFetcher;
import com.teltario.newaa.util.UiUtil;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.util.ValidatorUtil;
import com.teltario.newaa.webservice.item.register.StateProvinceCityItem;
import com.google.android.material.textfield.TextInputLayout;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Order;

import java.util.LinkedHashMap;
import java.util.List;

public class SearchCompanyConditionActivity extends AppCompatActivity
    implements View.OnClickListener,
               ValidatorUtil.OnSetValidationListener,
               StateProvinceCityFetcher.IFetchCallBack {
    private Toolbar mToolbar;
    private Button mSearch;
    private EditText mStateProvince;
    @NotEmpty(messageResId = R.string.register_validate_not_empty)
    @Order(1)
    private EditText mCompanyName;
    private TextInputLayout mCompanyNameLayout;

    /**
     * Province number to name. Insertion order follows the fetched list, so adapter positions
     * match the order the fetcher returned.
     */
    private LinkedHashMap<Integer, String> mStateProvinces;
    private String mCountryId;
    private DialogListAdapter mStateProvinceAdapter;
    /**
     * -1 means no province chosen. Any other value is an adapter position, not a province number.
     */
    private int mSelectedStateProvinceIndex = -1;
    private StateProvinceCityFetcher mStateProvinceCityFetcher;
    private String mUser;
    private ProgressDialog mProgressDialog;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private ValidatorUtil mValidatorUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_company_condition);
        findViews();
        setupToolbar();
        Init();
    }

    private void Init() {
        mSearch.setOnClickListener(this);

        // Not focusable, so a tap reaches onClick and opens the picker dialog rather than the
        // keyboard.
        mStateProvince.setFocusable(false);
        mStateProvince.setOnClickListener(this);

        mCountryId = getIntent().getStringExtra("COUNTRY_ID");
        // The activity serves as both context and fetch callback, so results arrive in
        // onFetchDataFinish or onFetchDataFail.
        mStateProvinceCityFetcher = new StateProvinceCityFetcher(this, mCountryId, this);
        mStateProvinceCityFetcher.fetchList();

        // The hint is set when the field gains focus.
        mCompanyName.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                mCompanyNameLayout.setHint(getResources().getString(R.string.register_editor_company_name));
            }
        });

        // The swipe spinner is stopped at once, and fetchCountryCity shows the progress dialog
        // instead.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            mSwipeRefreshLayout.setRefreshing(false);
            fetchCountryCity();
        });
        mValidatorUtil = new ValidatorUtil(this);

        // Offline at start: the warning shows and the search button is greyed and loses its
        // listener, so taps do nothing until updateGlobalWarning restores it.
        if (Util.isNetworkConnected(SearchCompanyConditionActivity.this)) {
            Util.toggleView(findViewById(R.id.network_warning), false);
            fetchCountryCity();
        } else {
            Util.toggleView(findViewById(R.id.network_warning), true);
            mSearch.setBackgroundResource(R.drawable.round_disable_button);
            mSearch.setOnClickListener(null);
        }
    }

    private void fetchCountryCity() {
        // Fetches only while nothing is selected. Once the list has loaded and the first entry is
        // auto-selected (index 0), a refresh does nothing.
        if (mSelectedStateProvinceIndex == -1) {
            Util.showProgress(mProgressDialog, getResources().getString(R.string.progress_dialog_content));
            mStateProvinceCityFetcher.fetchList();
        }
    }

    private void findViews() {
        mToolbar = findViewById(R.id.toolbar);
        mSearch = findViewById(R.id.search);
        mStateProvince = findViewById(R.id.et_state_province);
        mCompanyNameLayout = findViewById(R.id.til_company_name);
        mCompanyName = findViewById(R.id.et_company_name);
        // Passed through unchanged to the result screen as "USER_ITEM".
        mUser = getIntent().getStringExtra("USER_ITEM");
        mProgressDialog = new ProgressDialog(SearchCompanyConditionActivity.this);
        mSwipeRefreshLayout = findViewById(R.id.refresh_layout);
    }

    private void setupToolbar() {
        UiUtil.setFullscreenMode(this);
        mToolbar.setTitleTextAppearance(this, R.style.Toolbar_TitleText);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Handles the toolbar's up button as a back press.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id because this activity is the listener for both the search button
        // and the province field.
        switch (view.getId()) {
            case R.id.search:
                mValidatorUtil.validate();
                break;
            case R.id.et_state_province:
                showSelectStateProvinceDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFetchDataFinish(List<StateProvinceCityItem> data) {
        // Rebuilt from scratch on each fetch. A repeated province number keeps its first position
        // but takes the last name seen.
        mStateProvinces = new LinkedHashMap<>();
        for (StateProvinceCityItem item : data) {
            mStateProvinces.put(item.getStateProvinceNo(), item.getStateProvinceName());
        }

        mStateProvinceAdapter = new DialogListAdapter(this, mStateProvinces);
        // The first entry is pre-selected unless a province is already chosen, so a search always
        // has a province once the list is non-empty; an empty list leaves the index at -1.
        if (mSelectedStateProvinceIndex >= 0 && mSelectedStateProvinceIndex < mStateProvinceAdapter.getCount()) {
            changeStateProvince(mSelectedStateProvinceIndex);
        } else if (mStateProvinceAdapter.getCount() != 0) {
            changeStateProvince(0);
        }
        updateGlobalWarning();
    }

    @Override
    public void onFetchDataFail() {
        mProgressDialog.dismiss();
        updateGlobalWarning();
    }

    private void updateGlobalWarning() {
        // For data type 1, the banner text depends on connectivity and the search button is
        // disabled. Any other type hides the banner and re-attaches the listener.
        if (mStateProvinceCityFetcher.getDataType() == 1) {
            if (Util.isNetworkConnected(SearchCompanyConditionActivity.this)) {
                ((TextView) findViewById(R.id.global_warning_text)).setText(R.string.cannot_connect_to_server_err);
            } else {
                ((TextView) findViewById(R.id.global_warning_text)).setText(R.string.no_network_err);
            }
            Util.toggleView(findViewById(R.id.network_warning), true);
            mSearch.setBackgroundResource(R.drawable.round_disable_button);
            mSearch.setOnClickListener(null);
        } else {
            Util.toggleView(findViewById(R.id.network_warning), false);
            mSearch.setBackgroundResource(R.drawable.round_blue_button);
            mSearch.setOnClickListener(this);
        }
        // Dismissed on both branches, so the dialog from fetchCountryCity never stays open after a
        // callback.
        mProgressDialog.dismiss();
    }

    /**
     * Stores the position and shows that row's text in the read-only province field.
     */
    private void changeStateProvince(int selectIndex) {
        mSelectedStateProvinceIndex = selectIndex;
        mStateProvince.setText(mStateProvinceAdapter.getItem(mSelectedStateProvinceIndex).toString());
    }

    private void showSelectStateProvinceDialog() {
        new AlertDialog.Builder(this)
            .setTitle(getResources().getString(R.string.register_select_state_province))
            .setCancelable(true)
            .setAdapter(mStateProvinceAdapter, (di, i) -> {
                // Picking the row already selected changes nothing.
                if (i != mSelectedStateProvinceIndex) {
                    changeStateProvince(i);
                }
            })
            .setNegativeButton(getResources().getString(R.string.cancel), (di, i) -> {
                di.dismiss();
            })
            .show();
    }

    @Override
    public void onValidationSucceeded() {
        Intent intent = new Intent(this, SearchCompanyResultActivity.class);
        intent.putExtra("COUNTRY_ID", mCountryId);
        intent.putExtra("USER_ITEM", mUser);
        // getItemId of the selected position supplies the province number. The result screen
        // receives it as an int.
        intent.putExtra("STATE_PROVINCE_NO", (int) mStateProvinceAdapter.getItemId(mSelectedStateProvinceIndex));
        // The keyword is trimmed, so surrounding spaces never reach the search.
        intent.putExtra("KEYWORD", mCompanyName.getText().toString().trim());
        startActivity(intent);
    }
}
