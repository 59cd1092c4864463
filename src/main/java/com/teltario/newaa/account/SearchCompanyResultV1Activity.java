/*
 * Fetches the companies that match a keyword within a state or province and lists them. findViews
 * reads the country id, user, state/province number and keyword from the intent and creates the
 * progress dialog. Init then shows that dialog and starts a CompanyV1Fetcher built from this
 * activity, the state/province number and the keyword. onFetchDataFinish fills the RecyclerView,
 * while onFetchDataFail leaves the list as it is. Both dismiss the dialog and update the network
 * warning from the fetcher's data type. This class sets no activity result.
 */
package com.teltario.newaa.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.R;
import com.teltario.newaa.account.adapter.CompaniesV1Adapter;
import com.teltario.newaa.register.CompanyV1Fetcher;
import com.teltario.newaa.util.UiUtil;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.item.register.IndividualRegisterItem;

import java.util.List;

public class SearchCompanyResultV1Activity extends AppCompatActivity {
    private Toolbar mToolbar;
    private RecyclerView mRecyclerView;
    private ProgressDialog mProgressDialog;
    private CompanyV1Fetcher mCompanyV1Fetcher;
    private String mCountryId, mUser, mKeyword;
    private int mStateProvinceNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_company_result_v1);
        // findViews has to run before Init, because Init shows the progress dialog that findViews
        // creates and passes the extras it read to the fetcher.
        findViews();
        setupToolbar();
        Init();
    }

    private void Init() {
        Util.showProgress(mProgressDialog, getResources().getString(R.string.progress_dialog_content));
        // Kept in a field because updateGlobalWarning reads its data type after the fetch ends.
        mCompanyV1Fetcher = new CompanyV1Fetcher(this, mStateProvinceNo, mKeyword);
        mCompanyV1Fetcher.fetchList();
    }


    private void setLists(final List<IndividualRegisterItem.CompanyItem> countryCompanyItems) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // A new adapter is built on each call and has no click listener, so rows here offer no
        // selection callback to this activity.
        CompaniesV1Adapter  companiesAdapter = new CompaniesV1Adapter(this, mCountryId, mStateProvinceNo);
        mRecyclerView.setAdapter(companiesAdapter);
        mRecyclerView.setLayoutManager(layoutManager);
        companiesAdapter.setData(countryCompanyItems);
        companiesAdapter.notifyDataSetChanged();
    }

    private void findViews() {
        mToolbar = findViewById(R.id.toolbar);
        mRecyclerView = findViewById(R.id.recycler_view);


        Intent intent = getIntent();
        mCountryId = intent.getStringExtra("COUNTRY_ID");
        mUser = intent.getStringExtra("USER_ITEM");
        // If the extra is absent this defaults to -1, which is passed unchanged to both the
        // fetcher and the adapter.
        mStateProvinceNo = intent.getIntExtra("STATE_PROVINCE_NO", -1);
        mKeyword = intent.getStringExtra("KEYWORD");

        mProgressDialog = new ProgressDialog(this);

    }

    private void setupToolbar() {
        UiUtil.setFullscreenMode(this);
        mToolbar.setTitleTextAppearance(this, R.style.Toolbar_TitleText);
        setSupportActionBar(mToolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The up arrow is handled as a back press, so it closes the activity without setting
            // any result.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onFetchDataFinish(List<IndividualRegisterItem.CompanyItem> companyItems) {
        setLists(companyItems);
        mProgressDialog.dismiss();
        updateGlobalWarning();
    }

    public void onFetchDataFail() {
        mProgressDialog.dismiss();
        updateGlobalWarning();
    }

    private void updateGlobalWarning() {
        // Data type 1 shows the banner, with the server-error text when a network is connected and
        // the no-network text otherwise. Any other type hides it.
        if (mCompanyV1Fetcher.getDataType() == 1) {
            if (Util.isNetworkConnected(this))
                ((TextView) findViewById(R.id.global_warning_text)).setText(R.string.cannot_connect_to_server_err);
            else
                ((TextView) findViewById(R.id.global_warning_text)).setText(R.string.no_network_err);
            Util.toggleView(findViewById(R.id.network_warning), true);
        } else {
            Util.toggleView(findViewById(R.id.network_warning), false);
        }
    }

    /**
     * Returns the USER_ITEM extra exactly as it was received, unparsed.
     */
    public String getUserItem() {
        return mUser;
    }
}
