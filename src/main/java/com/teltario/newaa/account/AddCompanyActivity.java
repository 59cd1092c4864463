/*
 * Collects a company's name, customer type, phone, postal code, state/province, city and address,
 * validates them, and passes them as JSON to SignUpIndividualStep2Activity along with the country
 * id, state/province number and user string it was launched with. onCreate runs findViews,
 * setupToolbar and Init in that order, because the later two use the view fields.
 * StateProvinceCityFetcher loads the region lists and calls back onFetchDataFinish or
 * onFetchDataFail, which fill the pickers and enable or disable the add button. The three picker
 * fields open list dialogs that store the chosen row position in index fields, which are read when
 * the form is submitted.
 */
package com.teltario.newaa.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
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
import com.teltario.newaa.util.XEditText;
import com.teltario.newaa.util.validator.annotation.ByteLength;
import com.teltario.newaa.webservice.item.register.CustomerTypes;
import com.teltario.newaa.webservice.item.register.IndividualRegisterItem;
import com.teltario.newaa.webservice.item.register.StateProvinceCityItem;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Order;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * The activity is its own click listener, validation listener and fetch callback, so all three
 * flows read and write the same selection fields.
 */
public class AddCompanyActivity extends AppCompatActivity
        implements View.OnClickListener, ValidatorUtil.OnSetValidationListener, StateProvinceCityFetcher.IFetchCallBack {

    private Toolbar mToolbar;
    private Button mAdd;
    /**
     * Country code from the COUNTRY_ID extra; it chooses which region lists are fetched, decides
     * whether the postal-code field keeps its icon, and is forwarded to the next step.
     */
    private String mCountryId;
    @NotEmpty(messageResId = R.string.register_validate_not_empty)
    @ByteLength(max = 256)
    @Order(1)
    private EditText mCompanyName;
    @NotEmpty(messageResId = R.string.register_validate_not_empty)
    @Order(2)
    private EditText mCustomerType;
    @NotEmpty(messageResId = R.string.register_validate_not_empty)
    @ByteLength(max = 64)
    @Order(3)
    private EditText mPhone;
    @NotEmpty(messageResId = R.string.register_validate_not_empty)
    @ByteLength(max = 20)
    @Order(4)
    private XEditText mPostalCode;
    /**
     * Filled only from the fetched list, so it stays empty and fails validation until
     * onFetchDataFinish delivers at least one state/province.
     */
    @NotEmpty(messageResId = R.string.register_validate_not_empty)
    @Order(5)
    private EditText mStateProvince;
    @NotEmpty(messageResId = R.string.register_validate_not_empty)
    @Order(6)
    private EditText mCity;
    @NotEmpty(messageResId = R.string.register_validate_not_empty)
    @ByteLength(max = 1024)
    @Order(7)
    private EditText mAddress;
    private ValidatorUtil mValidatorUtil;
    /**
     * Raw fetch result. Row i here must match row i of mStateProvinceAdapter, because
     * changeStateProvince reads the cities by the adapter position.
     */
    private List<StateProvinceCityItem> mStateProvinceCityItems;
    /**
     * Keyed by number and kept in insertion order, so adapter positions follow the fetched order.
     * A repeated number keeps its first position but takes the later name.
     */
    private LinkedHashMap<Integer, String> mCities;
    private LinkedHashMap<Integer, String> mStateProvinces;
    private DialogListAdapter mCityAdapter;
    private DialogListAdapter mStateProvinceAdapter;
    private DialogListAdapter mCustomerTypeAdapter;
    private StateProvinceCityFetcher mStateProvinceCityFetcher;
    private ProgressDialog mProgressDialog;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * -1 means nothing is selected. The state/province index also gates fetchCountryCity, so a
     * refresh only fetches again while no state/province has been chosen.
     */
    private int mSelectedStateProvinceIndex = -1;
    private int mSelectedCityIndex = -1;
    private int mSelectedCustomerTypeIndex = -1;
    /**
     * Read from the STATE_PROVINCE_NO extra, with -1 as the default, and only passed on; the
     * number picked in the dialog travels separately inside the company item.
     */
    private int mStateProvinceNo;
    private TextInputLayout mCityLayout;
    /**
     * USER_ITEM string from the launching intent, forwarded unchanged to the next step.
     */
    private String mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_company);

        findViews();
        setupToolbar();
        Init();
    }

    /**
     * Shows the progress dialog and starts a fetch, but only while no state/province is selected.
     * The dialog is dismissed in updateGlobalWarning once either fetch callback arrives.
     */
    private void fetchCountryCity() {
        if (mSelectedStateProvinceIndex == -1) {
            //show progress dialog
            Util.showProgress(this.mProgressDialog,
                    this.getResources().getString(R.string.progress_dialog_content));

            //fetch state/province/city info.
            this.mStateProvinceCityFetcher.fetchList();
        }
    }

    /**
     * Wires the pickers, loads the customer types, starts the region fetch and sets the network
     * state. findViews must run first, and the intent must carry COUNTRY_ID because toUpperCase is
     * called on it.
     */
    private void Init() {
        Intent intent = this.getIntent();
        this.mCountryId = intent.getStringExtra("COUNTRY_ID");
        this.mAdd.setOnClickListener(this);

        // company type
        this.mCustomerType.setFocusable(false);
        // Together with setFocusable(false) above, a tap opens the picker dialog through onClick
        // instead of bringing up the keyboard; the same is done for the two region fields below.
        this.mCustomerType.setOnClickListener(this);

        // state/province
        this.mStateProvince.setFocusable(false);
        this.mStateProvince.setOnClickListener(this);


        // city
        this.mCity.setFocusable(false);
        this.mCity.setOnClickListener(this);

        // Pull-to-refresh stops its spinner at once and leaves the progress display to the dialog
        // shown in fetchCountryCity.
        this.mSwipeRefreshLayout.setOnRefreshListener(() -> {
            mSwipeRefreshLayout.setRefreshing(false);
            fetchCountryCity();
        });

        //assign adapter of company type list
        this.mCustomerTypeAdapter = new DialogListAdapter(this, CustomerTypes.getLinkedHashMap(this));
        // Preselects the first customer type, so the field is filled whenever at least one type is
        // defined.
        if (this.mCustomerTypeAdapter.getCount() != 0) {
            this.changeCustomerType(0);
        }

        this.mStateProvinceNo = intent.getIntExtra("STATE_PROVINCE_NO", -1);

        //fetch state/province/city info.
        this.mStateProvinceCityFetcher = new StateProvinceCityFetcher(this, this.mCountryId, this);
        // The fetcher reports back to this activity through onFetchDataFinish or onFetchDataFail.
        this.mStateProvinceCityFetcher.fetchList();

        this.mSwipeRefreshLayout.setOnRefreshListener(() -> {
            mSwipeRefreshLayout.setRefreshing(false);
            fetchCountryCity();
        });

        // The match is case-insensitive because of toUpperCase. For TW the postal-code field keeps
        // its right-hand icon, which opens a postal-code lookup page in a browser; for any other
        // country all compound drawables are cleared.
        if (!this.mCountryId.toUpperCase().equals("TW")) {
            this.mPostalCode.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            this.mPostalCode.setDrawableRightListener(view -> {
                Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.post.gov.tw/post/internet/SearchZone/index.jsp?ID=130107"));
                startActivity(link);
            });
        }

        // Built with this activity as its listener, so a validate() call from onClick that passes
        // ends up in onValidationSucceeded.
        this.mValidatorUtil = new ValidatorUtil(this);

        // With no network, the warning is shown and the add button is greyed out with its listener
        // removed. updateGlobalWarning can re-enable the button after a later fetch.
        if (Util.isNetworkConnected(this)) {
            Util.toggleView(findViewById(R.id.network_warning), false);
            fetchCountryCity();
        } else {
            Util.toggleView(findViewById(R.id.network_warning), true);

            mAdd.setBackgroundResource(R.drawable.round_disable_button);
            mAdd.setOnClickListener(null);
        }

    }

    /**
     * Besides looking up the views, it creates the shared progress dialog and reads the USER_ITEM
     * extra, so it must run before Init.
     */
    private void findViews() {
        this.mToolbar = (Toolbar)this.findViewById(R.id.toolbar);

        this.mAdd = (Button)this.findViewById(R.id.add);
        this.mCompanyName = (EditText)this.findViewById(R.id.et_company_name);
        this.mCustomerType = (EditText)this.findViewById(R.id.et_customer_type);

        this.mPhone = (EditText)this.findViewById(R.id.et_phone);
        this.mPostalCode = (XEditText)this.findViewById(R.id.et_postal_code);
        this.mStateProvince = (EditText)this.findViewById(R.id.et_state_province);
        this.mCityLayout = (TextInputLayout)this.findViewById(R.id.til_city);
        this.mCity = (EditText)this.findViewById(R.id.et_city);
        this.mAddress = (EditText)this.findViewById(R.id.et_address);

        this.mSwipeRefreshLayout = this.findViewById(R.id.refresh_layout);

        this.mProgressDialog = new ProgressDialog(this);

        this.mUser = this.getIntent().getStringExtra("USER_ITEM");
    }

    private void setupToolbar() {
        UiUtil.setFullscreenMode(this);
        this.mToolbar.setTitleTextAppearance(this, R.style.Toolbar_TitleText);
        this.setSupportActionBar(mToolbar);

        final ActionBar ab = this.getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * The toolbar's up arrow (android.R.id.home) behaves like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                this.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Dispatches by view id. The add button reaches this method only while its listener is
     * attached, and Init and updateGlobalWarning switch that listener on and off.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        //button add
            case R.id.add:
                this.mValidatorUtil.validate();
                break;

        // city
            case R.id.et_city:
                this.showSelectCityDialog();
                break;

            // company type
            case R.id.et_customer_type:
                this.showSelectCustomerTypeDialog();
                break;

        // state/province
            case R.id.et_state_province:
                this.showSelectStateProvinceDialog();
                break;

        }

    }

    /**
     * Stores the row position, not the type code; onValidationSucceeded turns it into an id
     * through getItemId. The index must be a valid position in mCustomerTypeAdapter.
     */
    private void changeCustomerType(int selectedCustomerIndex) {
        this.mSelectedCustomerTypeIndex = selectedCustomerIndex;
        this.mCustomerType.setText(this.mCustomerTypeAdapter.getItem(selectedCustomerIndex).toString());
    }

    /**
     * Picking a row passes its position to changeCustomerType; cancelling keeps the previous
     * choice.
     */
    private void showSelectCustomerTypeDialog() {
        new AlertDialog.Builder(this)
                .setTitle(this.getResources().getString(R.string.register_select_company_type))
                .setCancelable(true)
                .setAdapter(this.mCustomerTypeAdapter,
                        (dialog, which) -> changeCustomerType(which))
                .setNegativeButton(this.getResources().getString(R.string.cancel),
                        (dialog, which) -> dialog.dismiss())
                .show();
    }

    @Override
    public void onFetchDataFinish(List<StateProvinceCityItem> stateProvinceCityItems) {
        this.mStateProvinceCityItems = stateProvinceCityItems;
        this.mStateProvinces = new LinkedHashMap<>();

        for (StateProvinceCityItem item : stateProvinceCityItems) {
            this.mStateProvinces.put(item.getStateProvinceNo(), item.getStateProvinceName());
        }

        this.mStateProvinceAdapter = new DialogListAdapter(this, this.mStateProvinces);
        // The first state/province is preselected unless one is already chosen, which also fills
        // the city list for it.
        if (this.mSelectedStateProvinceIndex >= 0 && this.mSelectedStateProvinceIndex < this.mStateProvinceAdapter.getCount()) {
            this.changeStateProvince(this.mSelectedStateProvinceIndex);
        } else if (this.mStateProvinceAdapter.getCount() != 0) {
            this.changeStateProvince(0);
        }

        // Also dismisses the progress dialog and enables or disables the add button.
        updateGlobalWarning();

    }

    @Override
    public void onFetchDataFail() {
        updateGlobalWarning();

    }

    /**
     * When the fetcher's getDataType returns 1, the warning text depends on whether the device is
     * online, and the add button is greyed out with its listener removed. Any other value hides
     * the warning and restores the button and its listener.
     */
    private void updateGlobalWarning() {
        if (this.mStateProvinceCityFetcher.getDataType() == 1) {
            if (Util.isNetworkConnected(this)) {
                ((TextView) this.findViewById(R.id.global_warning_text)).setText(R.string.cannot_connect_to_server_err);
            } else {
                ((TextView) this.findViewById(R.id.global_warning_text)).setText(R.string.no_network_err);

            }

            Util.toggleView(findViewById(R.id.network_warning), true);
            this.mAdd.setBackgroundResource(R.drawable.round_disable_button);
            this.mAdd.setOnClickListener(null);
        } else {
            Util.toggleView(findViewById(R.id.network_warning), false);
            this.mAdd.setBackgroundResource(R.drawable.round_blue_button);
            this.mAdd.setOnClickListener(this);
        }

        // Reached on both the success and the failure path, since both fetch callbacks end here.
        this.mProgressDialog.dismiss();
    }

    /**
     * Sets the field text, rebuilds the city map and adapter from the same position in
     * mStateProvinceCityItems, and preselects the first city. With no cities the city field is
     * hidden and the index becomes -1, so no city number is sent.
     */
    private void changeStateProvince(int selectedStateProvinceIndex) {
        this.mSelectedStateProvinceIndex = selectedStateProvinceIndex;
        this.mStateProvince.setText(this.mStateProvinceAdapter.getItem(selectedStateProvinceIndex).toString());

        //update city list
        this.mCities = new LinkedHashMap<>();
        List<StateProvinceCityItem.CityItem> city = this.mStateProvinceCityItems.get(selectedStateProvinceIndex).getCity();
        for (StateProvinceCityItem.CityItem item : city) {
            this.mCities.put(item.getCityNo(), item.getCityName());
        }
        this.mCityAdapter = new DialogListAdapter(this, this.mCities);
        if (this.mCityAdapter.getCount() > 0) {
            this.mCityLayout.setVisibility(View.VISIBLE);
            this.mSelectedCityIndex = 0;
            this.mCity.setText(city.get(0).getCityName());
        } else {
            this.mCityLayout.setVisibility(View.GONE);
            this.mSelectedCityIndex = -1;
        }
    }

    private void showSelectStateProvinceDialog() {
        new AlertDialog.Builder(this)
                .setTitle(this.getResources().getString(R.string.register_select_state_province))
                .setCancelable(true)
                .setAdapter(this.mStateProvinceAdapter,
                        (dialog, which) -> {
                            // Choosing the row that is already selected does nothing, so the
                            // chosen city is not reset to the first one.
                            if (which != mSelectedStateProvinceIndex) {
                                this.changeStateProvince(which);
                            }
                        })

                .setNegativeButton(this.getResources().getString(R.string.cancel),
                        (dialog, which) -> dialog.dismiss())
                .show();
    }

    private void showSelectCityDialog() {
        new AlertDialog.Builder(this)
                .setTitle(this.getResources().getString(R.string.register_select_city))
                .setCancelable(true)
                .setAdapter(this.mCityAdapter,
                        (dialog, which) -> {
                            // Stores the position only; the city number is looked up through
                            // getItemId when the form is submitted.
                            this.mSelectedCityIndex = which;
                            this.mCity.setText(this.mCityAdapter.getItem(which).toString());
                        })
                .setNegativeButton(this.getResources().getString(R.string.cancel),
                        (dialog, which) -> dialog.dismiss())
                .show();
    }

    @Override
    public void onValidationSucceeded() {
        String companyName = this.mCompanyName.getText().toString().trim();
        String phone = this.mPhone.getText().toString().trim();
        String postalCode = this.mPostalCode.getText().toString().trim();
        String address = this.mAddress.getText().toString().trim();

        Intent intent = new Intent(this, SignUpIndividualStep2Activity.class);

        IndividualRegisterItem.CompanyItem item = new IndividualRegisterItem.CompanyItem();

        // An index of -1 leaves that field of the item unset. For example, a state/province with
        // no cities sends no city number.
        if (this.mSelectedStateProvinceIndex != -1)
            item.setStateProvinceNo((int)mStateProvinceAdapter.getItemId(this.mSelectedStateProvinceIndex));
        if (this.mSelectedCityIndex != -1)
            item.setCityNo((int)mCityAdapter.getItemId(this.mSelectedCityIndex));
        if (this.mSelectedCustomerTypeIndex != -1)
            item.setCustomerType((int)mCustomerTypeAdapter.getItemId(this.mSelectedCustomerTypeIndex));
        // The company name is stored through setLName.
        item.setLName(companyName);
        item.setPhone(phone);
        item.setPostalCode(postalCode);
        item.setAddress(address);

        intent.putExtra("COUNTRY_ID", this.mCountryId);
        // Forwards the number received at launch, not the one picked in the dialog.
        intent.putExtra("STATE_PROVINCE_NO", this.mStateProvinceNo);
        intent.putExtra("COMPANY_ITEM", new Gson().toJson(item));
        intent.putExtra("USER_ITEM", this.mUser);

        startActivity(intent);

    }
}
