/*
 * Shows a list of companies handed in by the caller as a JSON extra, and returns the company the
 * user picks. onCreate runs findViews, which reads the intent extras and parses the list, then
 * setupToolbar, then Init, which fills the RecyclerView and wires the two buttons. Tapping a row
 * enables confirm. Confirm returns the adapter's selected item as JSON with RESULT_OK, while
 * create-new and the up arrow both finish with RESULT_CANCELED. onFetchDataFinish and
 * onFetchDataFail rebuild the list or just dismiss the progress dialog, then refresh the network
 * warning banner.
 */
package com.teltario.newaa.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.R;
import com.teltario.newaa.account.adapter.CompaniesAdapter;
import com.teltario.newaa.register.CompanyFetcher;
import com.teltario.newaa.util.UiUtil;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.item.register.IndividualRegisterItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;

public class SearchCompanyResultActivity extends AppCompatActivity {
    private CompaniesAdapter companiesAdapter;
    private Button mConfirm, mCreateNew;
    private Toolbar mToolbar;
    private RecyclerView mRecyclerView;
    private ProgressDialog mProgressDialog;
    private CompanyFetcher mCompanyFetcher;
    private String mCountryId, mUser;
    private int mStateProvinceNo, mCountryNo;
    /**
     * Parsed once in findViews from the COMPANY_ITEM extra and shown by Init; a list passed to
     * onFetchDataFinish goes straight to setLists and does not update this field.
     */
    private List<IndividualRegisterItem.CompanyItem> mCompanyItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_company_result);
        // Order matters: findViews must run first, because setupToolbar needs mToolbar and Init
        // needs the recycler view, the buttons and the parsed list.
        findViews();
        setupToolbar();
        Init();
    }

    private void Init() {
        setLists(mCompanyItems);
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The result reuses the key COMPANY_ITEM, but here it carries only the single item
                // selected in the adapter, not a list.
                intent.putExtra("COMPANY_ITEM", new Gson().toJson(companiesAdapter.mCountryCompanyItem));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        mCreateNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Create-new and the up arrow both set RESULT_CANCELED with an empty intent, so
                // the result alone does not tell the two apart.
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
    }


    /**
     * Builds a new adapter on every call, replacing any earlier adapter and its selection. The
     * click callback only enables confirm; the chosen item is read from the adapter later, when
     * confirm is pressed.
     */
    private void setLists(final List<IndividualRegisterItem.CompanyItem> countryCompanyItems) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        companiesAdapter = new CompaniesAdapter(this, mCountryId, mStateProvinceNo, new CompaniesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(IndividualRegisterItem.CompanyItem item) {
                mConfirm.setEnabled(true);
            }
        });
        mRecyclerView.setAdapter(companiesAdapter);
        mRecyclerView.setLayoutManager(layoutManager);
        companiesAdapter.setData(countryCompanyItems);
        companiesAdapter.notifyDataSetChanged();
    }

    private void findViews() {
        mToolbar = findViewById(R.id.toolbar);
        mRecyclerView = findViewById(R.id.recycler_view);
        mConfirm = findViewById(R.id.bt_confirm);
        mCreateNew = findViewById(R.id.bt_create_new);


        Intent intent = getIntent();
        mCountryId = intent.getStringExtra("COUNTRY_ID");
        mUser = intent.getStringExtra("USER_ITEM");
        // If the extra is absent, the state/province number and the country number default to -1.
        mStateProvinceNo = intent.getIntExtra("STATE_PROVINCE_NO", -1);
        mCountryNo = intent.getIntExtra("COUNTRY_NO", -1);
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds a
        // CompanyItem for each element of the JSON array instead of generic maps.
        Type dtoType = new TypeToken<Collection<IndividualRegisterItem.CompanyItem>>() {
        }.getType();
        mCompanyItems = new Gson().fromJson(intent.getStringExtra("COMPANY_ITEM"), dtoType);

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
            setResult(RESULT_CANCELED, new Intent());
            finish();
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
        // Data type 1 shows the banner and picks its text by connectivity. With a network
        // connection the text says the server cannot be reached; with none it shows the no-network
        // message. Any other type hides the banner.
        if (mCompanyFetcher.getDataType() == 1) {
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
