package com.teltario.newaa.account;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.teltario.newaa.R;
import com.teltario.newaa.account.adapter.DialogListAdapter;
import com.teltario.newaa.register.CompanyAddressParseFetcher;
import com.teltario.newaa.register.CompanyCategoryFetcher;
import com.teltario.newaa.register.CompanyFetcher;
import com.teltario.newaa.register.StateProvinceCityFetcher;
import com.teltario.newaa.register.TerritoryCountryFetcher;
import com.teltario.newaa.util.ApiCompatHelper;
import com.teltario.newaa.util.UiUtil;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.util.ValidatorUtil;
import com.teltario.newaa.util.XEditText;
import com.teltario.newaa.util.validator.annotation.ByteLength;
import com.teltario.newaa.view.PicRcView;
import com.teltario.newaa.webservice.item.account.RegisterResponseItem;
import com.teltario.newaa.webservice.item.register.CompanyCategory;
import com.teltario.newaa.webservice.item.register.CustomerTypes;
import com.teltario.newaa.webservice.item.register.IndividualRegisterItem;
import com.teltario.newaa.webservice.item.register.LatitudeAndLongitude;
import com.teltario.newaa.webservice.item.register.RegisterItem;
import com.teltario.newaa.webservice.item.register.StateProvinceCityItem;
import com.teltario.newaa.webservice.item.register.TerritoryCountryItem;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Order;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * First step of company sign-up: the company's country, name, tax id, category, address and phone
 * plus up to five store photos. Next checks whether companies of that name already exist in the
 * country (SearchCompanyResultActivity lets the user pick one of them or create a new one), places
 * the address of a new company, then moves to step 2 with the company as JSON.
 */
public class SignUpCompanyStep1Activity extends AppCompatActivity
        implements View.OnClickListener, ValidatorUtil.OnSetValidationListener, StateProvinceCityFetcher.IFetchCallBack {
    public static final int PERMISSIONS_REQUEST_CODE = 0;
    /**
     * Request codes of the photo picker (SignUpCompanyImagePicker): 0 gallery, 1 camera.
     */
    private static final int REQUEST_OPEN_GALLERY = SignUpCompanyImagePicker.OPEN_GALLERY;
    private static final int REQUEST_TAKE_PHOTO = 1;
    private static final int REQUEST_SEARCH_COMPANY = 2;
    private static final int PHOTO_LIMIT = 5;

    private Toolbar mToolbar;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    @NotEmpty(messageResId = R.string.register_validate_not_empty)
    @Order(1)
    private EditText mCountry;
    @NotEmpty(messageResId = R.string.register_validate_not_empty)
    @ByteLength(max = 256)
    @Order(2)
    private EditText mCompanyName;
    @NotEmpty(messageResId = R.string.register_validate_not_empty)
    @ByteLength(max = 64)
    @Order(3)
    private EditText mVat;
    @NotEmpty(messageResId = R.string.register_validate_not_empty)
    @Order(4)
    private EditText mCustomerType;
    @NotEmpty(messageResId = R.string.register_validate_not_empty)
    @Order(5)
    private EditText mStateProvince;
    private TextInputLayout mCityLayout;
    @NotEmpty(messageResId = R.string.register_validate_not_empty)
    @Order(6)
    private EditText mCity;
    @NotEmpty(messageResId = R.string.register_validate_not_empty)
    @ByteLength(max = 1024)
    @Order(7)
    private EditText mAddress;
    @ByteLength(max = 20)
    @Order(8)
    private XEditText mPostalCode;
    @NotEmpty(messageResId = R.string.register_validate_not_empty)
    @ByteLength(max = 64)
    @Order(9)
    private EditText mPhone;
    @ByteLength(max = 64)
    @Order(10)
    private EditText mWebsite;
    private SignUpCompanyImagePicker mStorePhotos;
    private Button mNext;

    private ProgressDialog mProgressDialog;
    private ValidatorUtil mValidatorUtil;
    private TerritoryCountryFetcher mTerritoryCountryFetcher;
    private StateProvinceCityFetcher mCountryCityFetcher;
    private CompanyCategoryFetcher mCompanyCategoryFetcher;

    private String mCountryId;
    /**
     * Known once the territory country list has arrived; the company check needs it.
     */
    private Integer mCountryNo;
    private List<TerritoryCountryItem> mTerritoryCountryItems = new ArrayList<>();
    private List<StateProvinceCityItem> mStateProvinceCityItems;
    private DialogListAdapter mStateProvinceAdapter;
    private DialogListAdapter mCityAdapter;
    private DialogListAdapter mCustomerTypeAdapter;
    private int mSelectedStateProvinceIndex = -1;
    private int mSelectedCityIndex = -1;
    private int mSelectedCustomerTypeIndex = -1;
    private final List<Uri> mStorePhotoUris = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_company_step1);
        findViews();
        setupToolbar();
        init();
        checkPermission();
    }

    private void findViews() {
        mToolbar = findViewById(R.id.toolbar);
        mSwipeRefreshLayout = findViewById(R.id.refresh_layout);
        mCountry = findViewById(R.id.et_country);
        mCompanyName = findViewById(R.id.et_company_name);
        mVat = findViewById(R.id.et_company_tax_id);
        mCustomerType = findViewById(R.id.et_customer_type);
        mStateProvince = findViewById(R.id.et_state_province);
        mCityLayout = findViewById(R.id.til_city);
        mCity = findViewById(R.id.et_city);
        mAddress = findViewById(R.id.et_address);
        mPostalCode = findViewById(R.id.et_postal_code);
        mPhone = findViewById(R.id.et_phone);
        mWebsite = findViewById(R.id.et_website);
        mStorePhotos = findViewById(R.id.pic_store_photos);
        mNext = findViewById(R.id.next);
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

    private void init() {
        mCountryId = getIntent().getStringExtra("COUNTRY_ID");
        mProgressDialog = new ProgressDialog(this);
        mValidatorUtil = new ValidatorUtil(this);
        mNext.setOnClickListener(this);

        // fields picked from dialogs
        mCountry.setFocusable(false);
        mCountry.setOnClickListener(this);
        mCustomerType.setFocusable(false);
        mCustomerType.setOnClickListener(this);
        mStateProvince.setFocusable(false);
        mStateProvince.setOnClickListener(this);
        mCity.setFocusable(false);
        mCity.setOnClickListener(this);

        // The local customer types are used until the server's categories arrive.
        mCustomerTypeAdapter = new DialogListAdapter(this, CustomerTypes.getLinkedHashMap(this));
        if (mCustomerTypeAdapter.getCount() != 0) {
            changeCustomerType(0);
        }

        if ("TW".equalsIgnoreCase(mCountryId)) {
            mPostalCode.setDrawableRightListener(view -> startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.post.gov.tw/post/internet/SearchZone/index.jsp?ID=130107"))));
        } else {
            mPostalCode.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        mStorePhotos.setData(mStorePhotoUris, PHOTO_LIMIT);

        mTerritoryCountryFetcher = new TerritoryCountryFetcher(this);
        mCountryCityFetcher = new StateProvinceCityFetcher(this, mCountryId, this);
        mCompanyCategoryFetcher = new CompanyCategoryFetcher(this, "D", "newaa");

        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            mSwipeRefreshLayout.setRefreshing(false);
            fetchLists();
        });

        if (Util.isNetworkConnected(this)) {
            Util.toggleView(findViewById(R.id.network_warning), false);
            fetchLists();
        } else {
            Util.toggleView(findViewById(R.id.network_warning), true);
            mNext.setBackgroundResource(R.drawable.round_disable_button);
            mNext.setOnClickListener(null);
        }
    }

    /**
     * Fetches what has not arrived yet: countries, categories, states/provinces of the country.
     */
    private void fetchLists() {
        if (mCountryNo == null) {
            mTerritoryCountryFetcher.fetchList();
            mCompanyCategoryFetcher.fetchList();
        }
        if (mSelectedStateProvinceIndex == -1) {
            Util.showProgress(mProgressDialog, getResources().getString(R.string.progress_dialog_content));
            mCountryCityFetcher.fetchList(mCountryId);
        }
    }

    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ApiCompatHelper.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CODE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.et_country) {
            showSelectCountryDialog();
        } else if (id == R.id.et_customer_type) {
            showSelectCustomerTypeDialog();
        } else if (id == R.id.et_state_province) {
            showSelectStateProvinceDialog();
        } else if (id == R.id.et_city) {
            showSelectCityDialog();
        } else if (id == R.id.next) {
            mValidatorUtil.validate();
        }
    }

    // ==== fetcher callbacks ====

    public void onFetchTerritoryCountryItemsFinish(List<TerritoryCountryItem> territoryCountryItems) {
        mTerritoryCountryItems = territoryCountryItems;
        for (TerritoryCountryItem item : territoryCountryItems) {
            if (item.getCountryId() != null && item.getCountryId().equalsIgnoreCase(mCountryId)) {
                mCountryNo = item.getCountryNo();
                mCountry.setText(item.getName());
            }
        }
    }

    public void onFetchCompanyCategoryItemsFinish(List<CompanyCategory> companyCategories) {
        if (companyCategories.size() > 0) {
            LinkedHashMap<Integer, String> categories = new LinkedHashMap<>();
            for (CompanyCategory category : companyCategories) {
                categories.put(category.getCustomerTypeNo(), category.getCustomerTypeName());
            }
            mCustomerTypeAdapter = new DialogListAdapter(this, categories);
            changeCustomerType(0);
        }
    }

    @Override
    public void onFetchDataFinish(List<StateProvinceCityItem> stateProvinceCityItems) {
        mStateProvinceCityItems = stateProvinceCityItems;
        LinkedHashMap<Integer, String> stateProvinces = new LinkedHashMap<>();
        for (StateProvinceCityItem item : stateProvinceCityItems) {
            stateProvinces.put(item.getStateProvinceNo(), item.getStateProvinceName());
        }
        mStateProvinceAdapter = new DialogListAdapter(this, stateProvinces);
        if (mStateProvinceAdapter.getCount() != 0) {
            changeStateProvince(0);
        }
        updateGlobalWarning();
    }

    /**
     * Any fetch failed (lists, company check or address).
     */
    @Override
    public void onFetchDataFail() {
        updateGlobalWarning();
    }

    /**
     * Companies of the typed name already registered in the country; the user picks one of them
     * or creates a new one.
     */
    public void onFetchCompanyItemsFinish(List<IndividualRegisterItem.CompanyItem> companyItems) {
        mProgressDialog.dismiss();
        if (companyItems == null || companyItems.isEmpty()) {
            parseAddress();
            return;
        }
        Intent intent = new Intent(this, SearchCompanyResultActivity.class);
        intent.putExtra("COMPANY_ITEM", new Gson().toJson(companyItems));
        intent.putExtra("COUNTRY_ID", mCountryId);
        intent.putExtra("COUNTRY_NO", mCountryNo.intValue());
        intent.putExtra("STATE_PROVINCE_NO", (int) mStateProvinceAdapter.getItemId(mSelectedStateProvinceIndex));
        startActivityForResult(intent, REQUEST_SEARCH_COMPANY);
    }

    /**
     * A new company goes on only once its address has been placed.
     */
    public void onFetchCompanyAddressParseFinish(LatitudeAndLongitude latitudeAndLongitude) {
        mProgressDialog.dismiss();
        updateGlobalWarning();
        if (latitudeAndLongitude.getLat() != null && latitudeAndLongitude.getLng() != null) {
            goToStep2(new Gson().toJson(getNewCompanyItem(latitudeAndLongitude)));
            return;
        }
        Toast.makeText(this, getString(R.string.signup_parssing_address_failed_msg), Toast.LENGTH_LONG).show();
    }

    public void onFetchCompanyAddressParseFail(RegisterResponseItem registerResponse) {
        mProgressDialog.dismiss();
        if (registerResponse == null || registerResponse.getMessage() == null) {
            return;
        }
        Toast.makeText(this, registerResponse.getMessage(), Toast.LENGTH_SHORT).show();
    }

    private void updateGlobalWarning() {
        if (mCountryCityFetcher.getDataType() == 1 || mTerritoryCountryFetcher.getDataType() == 1) {
            if (Util.isNetworkConnected(this)) {
                ((TextView) findViewById(R.id.global_warning_text)).setText(R.string.cannot_connect_to_server_err);
            } else {
                ((TextView) findViewById(R.id.global_warning_text)).setText(R.string.no_network_err);
            }
            Util.toggleView(findViewById(R.id.network_warning), true);
            mNext.setBackgroundResource(R.drawable.round_disable_button);
            mNext.setOnClickListener(null);
        } else {
            Util.toggleView(findViewById(R.id.network_warning), false);
            mNext.setBackgroundResource(R.drawable.round_blue_button);
            mNext.setOnClickListener(this);
        }
        mProgressDialog.dismiss();
    }

    // ==== dialogs ====

    private void showSelectCountryDialog() {
        CharSequence[] names = new CharSequence[mTerritoryCountryItems.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = mTerritoryCountryItems.get(i).getName();
        }
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.register_select_region))
                .setCancelable(true)
                .setItems(names, (dialog, which) -> changeCountry(mTerritoryCountryItems.get(which)))
                .setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Another country: its states/provinces are fetched again and the old choice is dropped.
     */
    private void changeCountry(TerritoryCountryItem item) {
        mCountry.setText(item.getName());
        if (item.getCountryId().equalsIgnoreCase(mCountryId)) {
            return;
        }
        mCountryId = item.getCountryId();
        mCountryNo = item.getCountryNo();
        mSelectedStateProvinceIndex = -1;
        mSelectedCityIndex = -1;
        mStateProvince.setText("");
        mCity.setText("");
        Util.showProgress(mProgressDialog, getResources().getString(R.string.progress_dialog_content));
        mCountryCityFetcher.fetchList(mCountryId);
    }

    private void showSelectCustomerTypeDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.register_select_company_type))
                .setCancelable(true)
                .setAdapter(mCustomerTypeAdapter, (dialog, which) -> changeCustomerType(which))
                .setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> dialog.dismiss())
                .show();
    }

    private void changeCustomerType(int index) {
        mSelectedCustomerTypeIndex = index;
        mCustomerType.setText(mCustomerTypeAdapter.getItem(index).toString());
    }

    private void showSelectStateProvinceDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.register_select_state_province))
                .setCancelable(true)
                .setAdapter(mStateProvinceAdapter, (dialog, which) -> {
                    if (which != mSelectedStateProvinceIndex) {
                        changeStateProvince(which);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * A state/province without cities hides the city field; no city number is sent then.
     */
    private void changeStateProvince(int index) {
        mSelectedStateProvinceIndex = index;
        mStateProvince.setText(mStateProvinceAdapter.getItem(index).toString());
        LinkedHashMap<Integer, String> cities = new LinkedHashMap<>();
        for (StateProvinceCityItem.CityItem city : mStateProvinceCityItems.get(index).getCity()) {
            cities.put(city.getCityNo(), city.getCityName());
        }
        mCityAdapter = new DialogListAdapter(this, cities);
        if (mCityAdapter.getCount() > 0) {
            mCityLayout.setVisibility(View.VISIBLE);
            mSelectedCityIndex = 0;
            mCity.setText(mCityAdapter.getItem(0).toString());
        } else {
            mCityLayout.setVisibility(View.GONE);
            mSelectedCityIndex = -1;
            mCity.setText("");
        }
    }

    private void showSelectCityDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.register_select_city))
                .setCancelable(true)
                .setAdapter(mCityAdapter, (dialog, which) -> {
                    mSelectedCityIndex = which;
                    mCity.setText(mCityAdapter.getItem(which).toString());
                })
                .setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> dialog.dismiss())
                .show();
    }

    // ==== next ====

    /**
     * The form is valid: look for companies of this name in the country first.
     */
    @Override
    public void onValidationSucceeded() {
        Util.showProgress(mProgressDialog, getResources().getString(R.string.progress_dialog_content));
        new CompanyFetcher(this, mCountryNo, mCompanyName.getText().toString().trim()).fetchList();
    }

    /**
     * The address as a geocoder reads it: street, city, state/province, country.
     */
    private void parseAddress() {
        StringBuilder address = new StringBuilder(mAddress.getText().toString().trim());
        if (mSelectedCityIndex != -1) {
            address.append(", ").append(mCity.getText().toString());
        }
        address.append(", ").append(mStateProvince.getText().toString())
                .append(", ").append(mCountry.getText().toString());
        Util.showProgress(mProgressDialog, getResources().getString(R.string.progress_dialog_content));
        new CompanyAddressParseFetcher(this, address.toString()).fetchList();
    }

    private RegisterItem.CompanyItem getNewCompanyItem(LatitudeAndLongitude latitudeAndLongitude) {
        RegisterItem.CompanyItem company = new RegisterItem.CompanyItem();
        company.setCountryNo(mCountryNo);
        company.setLName(mCompanyName.getText().toString().trim());
        company.setVat(mVat.getText().toString().trim());
        if (mSelectedCustomerTypeIndex != -1)
            company.setCustomerType((int) mCustomerTypeAdapter.getItemId(mSelectedCustomerTypeIndex));
        if (mSelectedStateProvinceIndex != -1)
            company.setStateProvinceNo((int) mStateProvinceAdapter.getItemId(mSelectedStateProvinceIndex));
        if (mSelectedCityIndex != -1)
            company.setCityNo((int) mCityAdapter.getItemId(mSelectedCityIndex));
        company.setAddress(mAddress.getText().toString().trim());
        company.setPostalCode(mPostalCode.getText().toString().trim());
        company.setPhone(mPhone.getText().toString().trim());
        company.setWebsite(mWebsite.getText().toString().trim());
        company.setLat(latitudeAndLongitude.getLat());
        company.setLng(latitudeAndLongitude.getLng());
        return company;
    }

    private void goToStep2(String companyJson) {
        String[] photos = new String[mStorePhotoUris.size()];
        for (int i = 0; i < photos.length; i++) {
            photos[i] = mStorePhotoUris.get(i).toString();
        }
        Intent intent = new Intent(this, SignUpCompanyStep2Activity.class);
        intent.putExtra("COMPANY_ITEM", companyJson);
        intent.putExtra("COUNTRY_ID", mCountryId);
        intent.putExtra("STORE_PHOTO_URI", photos);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SEARCH_COMPANY) {
            if (resultCode == RESULT_OK && data != null) {
                // an existing company: the user signs up for it
                goToStep2(data.getStringExtra("COMPANY_ITEM"));
            } else if (data != null) {
                // "create new" (Back gives no data and stays here)
                parseAddress();
            }
            return;
        }
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_OPEN_GALLERY && data != null) {
            if (data.getClipData() != null) {
                ClipData clipData = data.getClipData();
                for (int i = 0; i < clipData.getItemCount() && mStorePhotoUris.size() < PHOTO_LIMIT; i++) {
                    mStorePhotoUris.add(clipData.getItemAt(i).getUri());
                }
            } else if (data.getData() != null && mStorePhotoUris.size() < PHOTO_LIMIT) {
                mStorePhotoUris.add(data.getData());
            }
        } else if (requestCode == REQUEST_TAKE_PHOTO && PicRcView.PHOTO_URI != null && mStorePhotoUris.size() < PHOTO_LIMIT) {
            mStorePhotoUris.add(PicRcView.PHOTO_URI);
        }
        mStorePhotos.setData(mStorePhotoUris, PHOTO_LIMIT);
    }
}
