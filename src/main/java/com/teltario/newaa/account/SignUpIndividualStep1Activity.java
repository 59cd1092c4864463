/*
 * Collects an individual's sign-up details as the first of two steps, validates them, and hands
 * them to SignUpIndividualStep2Activity. On create it finds the views, reads the country id from
 * the launching intent and asks StateProvinceCityFetcher for that country's state/province and
 * city list. The fetch callbacks fill two picker dialogs and turn the Next button and a warning
 * banner on or off. State/province and city are picked from those dialogs, not typed, and the
 * picked positions are kept in two index fields. Next runs the annotation-driven validator; on
 * success the trimmed values go into a UserItem, serialized with Gson, for step 2.
 */
package com.teltario.newaa.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.teltario.newaa.R;
import com.teltario.newaa.account.adapter.DialogListAdapter;
import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.register.StateProvinceCityFetcher;
import com.teltario.newaa.util.UiUtil;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.util.ValidatorUtil;
import com.teltario.newaa.util.XEditText;
import com.teltario.newaa.util.validator.annotation.ByteLength;
import com.teltario.newaa.util.validator.annotation.SocialId;
import com.teltario.newaa.webservice.item.register.IndividualRegisterItem;
import com.teltario.newaa.webservice.item.register.StateProvinceCityItem;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Order;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Acts as its own click listener, validation listener and fetch callback, so all three flows read
 * and write the same fields below.
 */
public class SignUpIndividualStep1Activity extends AppCompatActivity
                                        implements View.OnClickListener,
                                        ValidatorUtil.OnSetValidationListener,
                                            StateProvinceCityFetcher.IFetchCallBack{
    private Toolbar mToolbar;
    private CheckBox mCbOwner;
    private Button mNext;
    @NotEmpty(messageResId = R.string.register_validate_not_empty)
    @ByteLength(max = 512)
    @Order(1)
    private EditText mFirstName;
    @NotEmpty(messageResId = R.string.register_validate_not_empty)
    @ByteLength(max = 512)
    @Order(2)
    private EditText mLastName;
    /**
     * The field must pass the social id rule, but its layout is hidden for any country other than
     * TW.
     */
    @SocialId
    @NotEmpty(messageResId = R.string.register_validate_not_empty)
    @ByteLength(max = 36)
    @Order(3)
    private EditText mSocialId;
    @NotEmpty(messageResId = R.string.register_validate_not_empty)
    @Email(messageResId = R.string.register_validate_incorrect_format)
    @ByteLength(max = 128)
    @Order(4)
    private EditText mEmail;
    @ByteLength(max = 64)
    @Order(5)
    private EditText mTelephone;
    @NotEmpty(messageResId = R.string.register_validate_not_empty)
    @ByteLength(max = 64)
    @Order(6)
    private EditText mMobilePhone;
    /**
     * Also carries a right-side drawable that, for TW only, opens a postal-code lookup page.
     */
    @ByteLength(max = 20)
    @Order(7)
    private XEditText mPostalCode;
    @NotEmpty(messageResId = R.string.register_validate_not_empty)
    @Order(8)
    private EditText mStateProvince;
    private TextInputLayout mCityLayout;
    @NotEmpty(messageResId = R.string.register_validate_not_empty)
    @Order(9)
    private EditText mCity;
    @ByteLength(max = 1024)
    @Order(10)
    private EditText mAddress;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Province number to province name; LinkedHashMap keeps the fetched order, and a repeated
     * number overwrites the earlier name, leaving one entry.
     */
    private LinkedHashMap<Integer,String> mStateProvinces;
    private LinkedHashMap<Integer,String> mCities;
    private ProgressDialog mProgressDialog;
    private ValidatorUtil mValidatorUtil;
    private DialogListAdapter mStateProvinceAdapter;
    private DialogListAdapter mCityAdapter;
    /**
     * Raw fetch result; changeStateProvince indexes it by the same position the province dialog
     * reports.
     */
    private List<StateProvinceCityItem> mStateProvinceCityItems;
    /**
     * -1 means no province chosen yet; while it stays -1, fetchCountryCity is allowed to fetch
     * again.
     */
    private int mSelectedStateProvinceIndex = -1;
    /**
     * -1 means no city, so no city number is put on the UserItem.
     */
    private int mSelectedCityIndex = -1;
    private StateProvinceCityFetcher mCountryCityFetcher;
    private String mCountryId;
    private Preference mPreference;
    private TextInputLayout mSocialIdLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_individual_step1);
        // findViews must run before Init, because Init uses mCountryId, the fetcher and the
        // progress dialog created there.
        findViews();
        setupToolbar();
        Init();
    }

    private void Init(){
        mPreference = new Preference(this);
        mNext.setOnClickListener(this);
        // Not focusable, so a tap fires onClick and opens the picker dialog instead of a keyboard.
        mStateProvince.setFocusable(false);
        mStateProvince.setOnClickListener(this);
        mCity.setFocusable(false);
        mCity.setOnClickListener(this);

        // The swipe spinner is stopped at once, because fetchCountryCity shows the progress dialog
        // instead.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
                    mSwipeRefreshLayout.setRefreshing(false);
                    fetchCountryCity();
                }
        );
        // Outside TW the social id field is hidden and the postal code drawable is cleared; for
        // TW, tapping the drawable opens a web page through ACTION_VIEW.
        if (!mCountryId.toUpperCase().equals("TW")){
            mSocialIdLayout.setVisibility(View.GONE);
            mPostalCode.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }else {
            mPostalCode.setDrawableRightListener(view ->{
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.post.gov.tw/post/internet/SearchZone/index.jsp?ID=130107"));
                startActivity(intent);
            } );
        }
        mValidatorUtil = new ValidatorUtil(this);
        // When offline, Next loses its listener and gets the disabled look, so the form cannot be
        // submitted until updateGlobalWarning restores it.
        if (Util.isNetworkConnected(this)) {
            Util.toggleView(findViewById(R.id.network_warning), false);
            fetchCountryCity();
        } else {
            Util.toggleView(findViewById(R.id.network_warning), true);
            mNext.setBackgroundResource(R.drawable.round_disable_button);
            mNext.setOnClickListener(null);
        }
    }

    private void fetchCountryCity(){
        // Once a province is selected after a fetch, pull-to-refresh does nothing, which keeps the
        // user's choices.
        if (mSelectedStateProvinceIndex == -1) {
            Util.showProgress(mProgressDialog, getResources().getString(R.string.progress_dialog_content));
            mCountryCityFetcher.fetchList();
        }
    }

    private void findViews(){
        mCbOwner = findViewById(R.id.cb_is_owner);
        mToolbar = findViewById(R.id.toolbar);
        mNext = findViewById(R.id.next);
        mFirstName = findViewById(R.id.et_first_name);
        mLastName = findViewById(R.id.et_last_name);
        mSocialIdLayout = findViewById(R.id.til_social_id);
        mSocialId = findViewById(R.id.et_social_id);
        mEmail = findViewById(R.id.et_email);
        mTelephone = findViewById(R.id.et_phone_number);
        mMobilePhone = findViewById(R.id.et_mobile_number);
        mPostalCode = findViewById(R.id.et_postal_code);
        mStateProvince = findViewById(R.id.et_state_province);
        mCityLayout = findViewById(R.id.til_city);
        mCity = findViewById(R.id.et_city);
        mAddress = findViewById(R.id.et_address);
        mSwipeRefreshLayout = findViewById(R.id.refresh_layout);
        // The fetcher is built with the country id from the intent, so it lists that country's
        // regions.
        mCountryId = getIntent().getStringExtra("COUNTRY_ID");
        mCountryCityFetcher = new StateProvinceCityFetcher(this,mCountryId,this);
        mProgressDialog = new ProgressDialog(this);
    }
    /* ==== Toolbar ====*/
    private void setupToolbar() {
        UiUtil.setFullscreenMode(this);
        mToolbar.setTitleTextAppearance(this, R.style.Toolbar_TitleText);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if ( actionBar != null ) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch ( item.getItemId() ) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /* ==== End of Toolbar ====*/
    @Override
    public void onClick(View v)
    {
        switch ( v.getId() ) {
            case R.id.et_state_province:
                showSelectStateProvinceDialog();
                break;
            case R.id.et_city:
                showSelectCityDialog();
                break;
            case R.id.next:
                // The owner checkbox is saved before validation runs, so it is stored even when
                // validation fails.
                mPreference.setCbIsOwner(mCbOwner.isChecked());
                mValidatorUtil.validate();
                break;
        }
    }

    @Override
    public void onFetchDataFinish(List<StateProvinceCityItem> stateProvinceCityItemList) {
        // The list is kept so that a province position can later be mapped to its city list.
        mStateProvinceCityItems = stateProvinceCityItemList;
        mStateProvinces = new LinkedHashMap<>();
        for (StateProvinceCityItem item : stateProvinceCityItemList) {
            mStateProvinces.put(item.getStateProvinceNo(), item.getStateProvinceName());
        }

        mStateProvinceAdapter = new DialogListAdapter(this,mStateProvinces);
        // With at least one province, the first one and its first city are filled in, so the
        // required fields start non-empty.
        if (mStateProvinceAdapter.getCount() != 0){
            changeStateProvince(0);
        }
        updateGlobalWarning();
    }

    @Override
    public void onFetchDataFail() {
        updateGlobalWarning();
    }

    private void updateGlobalWarning(){
        // data type 1: the list could not be fetched
        if (mCountryCityFetcher.getDataType() == 1) {
            // Tells the two failure cases apart: no network, or network present but the server
            // unreachable.
            if (Util.isNetworkConnected(this))
                ((TextView) findViewById(R.id.global_warning_text)).setText(R.string.cannot_connect_to_server_err);
            else
                ((TextView) findViewById(R.id.global_warning_text)).setText(R.string.no_network_err);
            Util.toggleView(findViewById(R.id.network_warning), true);
            mNext.setBackgroundResource(R.drawable.round_disable_button);
            mNext.setOnClickListener(null);
        } else {
            Util.toggleView(findViewById(R.id.network_warning), false);
            mNext.setBackgroundResource(R.drawable.round_blue_button);
            mNext.setOnClickListener(this);
        }
        // Closes the progress dialog that fetchCountryCity opened, on success and failure alike.
        mProgressDialog.dismiss();
    }

    private void showSelectStateProvinceDialog(){
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.register_select_state_province))
                .setCancelable(true)
                .setAdapter(mStateProvinceAdapter, (dialog, position) -> {
                    // Picking the province already selected is ignored, so the chosen city is not
                    // reset to the first one.
                    if (position != mSelectedStateProvinceIndex) {
                        changeStateProvince(position);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> dialog.dismiss())
                .show();
    }

    private void showSelectCityDialog(){
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.register_select_city))
                .setCancelable(true)
                .setAdapter(mCityAdapter, (dialog, position) -> {
                    // Stores the dialog position; onValidationSucceeded turns it into a city
                    // number through the adapter.
                    mSelectedCityIndex = position;
                    mCity.setText(mCityAdapter.getItem(position).toString());
                })
                .setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> dialog.dismiss())
                .show();
    }

    private void changeStateProvince(Integer position){
        mSelectedStateProvinceIndex = position;
        mStateProvince.setText(mStateProvinceAdapter.getItem(position).toString());
        // The city map is rebuilt for each province; for example, choosing position 2 takes the
        // cities of the third fetched item.
        mCities = new LinkedHashMap<>();
        List<StateProvinceCityItem.CityItem> cityItems = mStateProvinceCityItems.get(position).getCity();
        for (StateProvinceCityItem.CityItem city : cityItems){
            mCities.put(city.getCityNo(), city.getCityName());
        }
        mCityAdapter = new DialogListAdapter(this,mCities);
        // With cities present, the first is preselected (index 0); otherwise the city field is
        // hidden and the index becomes -1.
        if (mCityAdapter.getCount() > 0) {
            mCityLayout.setVisibility(View.VISIBLE);
            mSelectedCityIndex = 0;
            mCity.setText(cityItems.get(0).getCityName());
        } else{
            mCityLayout.setVisibility(View.GONE);
            mSelectedCityIndex = -1;
        }
    }

    @Override
    public void onValidationSucceeded() {
        // Called once the validator accepts every annotated field; all values are trimmed before
        // use.
        String firstName = mFirstName.getText().toString().trim();
        String lastName = mLastName.getText().toString().trim();
        String socialId = mSocialId.getText().toString().trim();

        String email = mEmail.getText().toString().trim();
        String telephone = mTelephone.getText().toString().trim();
        String mobilePhone = mMobilePhone.getText().toString().trim();
        String postalCode = mPostalCode.getText().toString().trim();
        String address = mAddress.getText().toString().trim();
        final Intent intent = new Intent( this, SignUpIndividualStep2Activity.class);

        IndividualRegisterItem.UserItem userItem = new IndividualRegisterItem.UserItem();
        // The social id is set only when entered, which keeps it off the UserItem for countries
        // that hide the field.
        if (!socialId.toString().trim().equals(""))
            userItem.setSocialId(socialId);
        // Province and city numbers come from the adapters' item ids at the selected positions,
        // not from the dialog positions.
        if (mSelectedStateProvinceIndex != -1)
            userItem.setStateProvinceNo((int)mStateProvinceAdapter.getItemId(mSelectedStateProvinceIndex));
        if (mSelectedCityIndex != -1)
            userItem.setCityNo((int)mCityAdapter.getItemId(mSelectedCityIndex));

        intent.putExtra("COUNTRY_ID" , mCountryId);
        // Step 2 gets the country id and province number as their own extras, besides inside the
        // serialized UserItem.
        intent.putExtra("STATE_PROVINCE_NO" , (int)mStateProvinceAdapter.getItemId(mSelectedStateProvinceIndex));

        userItem.setCountryId(mCountryId);
        userItem.setFirstName(firstName);
        userItem.setLastName(lastName);
        userItem.setEmail(email);
        userItem.setTelephone(telephone);
        userItem.setMobilephone(mobilePhone);
        userItem.setPostalCode(postalCode);
        userItem.setAddress(address);

        // The whole UserItem goes across as one JSON string under USER_ITEM.
        intent.putExtra("USER_ITEM",new Gson().toJson(userItem));

        startActivity(intent);
    }
}
