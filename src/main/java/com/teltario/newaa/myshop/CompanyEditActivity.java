/*
 * Lets a user edit a company's profile and its owner's contact details, starting from company and
 * owner JSON passed in the launching intent plus an image list held by the application singleton.
 * Saving runs in stages: annotation-based validation, then an owner update through
 * MemberManagementFetcher, then onFetchOwnerEditFinish uploads any newly picked images, and once
 * every upload has answered (or none was picked) a MSG_VALID message makes the handler send the
 * company edit on a background thread. Outcomes return as handler messages; success shows a
 * dialog, sets RESULT_OK and finishes. State/province and customer-type lists load asynchronously
 * into dialog pickers whose chosen positions are kept in fields and read back when the request is
 * built. Camera and gallery results are matched to one of two image views through a tag field set
 * before the picker opens.
 */
package com.teltario.newaa.myshop;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.teltario.newaa.ErrorStateCodeException;
import com.teltario.newaa.IChannelApp;
import com.teltario.newaa.R;
import com.teltario.newaa.account.adapter.DialogListAdapter;
import com.teltario.newaa.register.CompanyCategoryFetcher;
import com.teltario.newaa.register.StateProvinceCityFetcher;
import com.teltario.newaa.util.ImageUtil;
import com.teltario.newaa.util.UiUtil;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.util.validator.annotation.ByteLength;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.ImageUploader;
import com.teltario.newaa.webservice.api.myshop.CompanyEditApi;
import com.teltario.newaa.webservice.item.account.RegisterResponseItem;
import com.teltario.newaa.webservice.item.companyinfo.CompanyInfoItem;
import com.teltario.newaa.webservice.item.companyinfo.MemberItem;
import com.teltario.newaa.webservice.item.register.CompanyCategory;
import com.teltario.newaa.webservice.item.register.CustomerTypes;
import com.teltario.newaa.webservice.item.register.ImageItem;
import com.teltario.newaa.webservice.item.register.LatitudeAndLongitude;
import com.teltario.newaa.webservice.item.register.RegisterItem;
import com.teltario.newaa.webservice.item.register.StateProvinceCityItem;
import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Order;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class CompanyEditActivity extends AppCompatActivity implements
        Validator.ValidationListener, StateProvinceCityFetcher.IFetchCallBack, View.OnClickListener {
    private final static String TAG = CompanyEditActivity.class.getSimpleName();
    /**
     * Message codes posted to mHandler by the upload callbacks and the save thread; handleMessage
     * switches on them, so each must stay distinct.
     */
    private static final int MSG_SUCCESS = 0;
    private static final int MSG_FAILED = 1;
    private static final int MSG_ERROR = 2;
    private static final int MSG_UNKNOWN_HOST = 3;
    private static final int MSG_VALID = 4;
    private static final int MSG_STATE_CODE_ERROR = 5;
    /**
     * PERMISSIONS_REQUEST_CODE, OPEN_GALLERY and REQUEST_OPEN_GALLERY share the value 0. Each
     * callback only compares codes of its own kind: onActivityResult tells gallery (0) from camera
     * (1), and onRequestPermissionsResult checks only 0.
     */
    public static final int PERMISSIONS_REQUEST_CODE = 0;
    public static final int OPEN_GALLERY = 0;
    private static final int REQUEST_OPEN_GALLERY = 0;
    private static final int REQUEST_TAKE_PHOTO_CODE = 1;
    /**
     * Image view that the next picker result belongs to. onClick sets it before selectImage and
     * onActivityResult reads it. The starting value 0 matches neither view tag, so such a result
     * updates no URI and is drawn into a throwaway view.
     */
    private int ibSelectImageTag = 0;
    private int ImageViewStoreExteriorAppearanceTag = 1;
    private int ImageViewBusinessRegistrationCertificateTag = 2;
    /**
     * MediaStore entry created just before the camera is launched; the camera writes into it, and
     * onActivityResult reads it back for RESULT_OK.
     */
    private Uri PHOTO_URI;
    /**
     * Newly picked images awaiting upload, one per image view; null means the stored image of that
     * kind is kept. goToImageProcess uploads only the non-null ones, and getCompanyInfoItem uses
     * them to decide which stored images survive.
     */
    public Uri STORE_EXTERIOR_APPEARANCE_PHOTO_URI;
    public Uri BUSINESS_REGISTRATION_CERTIFICATE_PHOTO_URI;
    /**
     * Number of uploads started by the current save. Each upload callback compares the size of
     * imageItemList with it to know when all responses are in, and getCompanyInfoItem rebuilds the
     * image list only when it is above zero.
     */
    private int editedImageCount = 0;
    /**
     * ImageItems parsed from upload responses during the current save; goToImageProcess clears it
     * before starting new uploads.
     */
    private List<ImageItem> imageItemList = new ArrayList<>();
    /**
     * Static: the save thread parses the error body into it before posting MSG_STATE_CODE_ERROR,
     * and the handler reads it when that message arrives.
     */
    private static RegisterResponseItem registerResponse;

    //region views declare
    private TextInputLayout mTilCity;
    private Toolbar mToolbar;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Rules checked by mValidator when Save is pressed; any failure reaches onValidationFailed,
     * which shows the message as the field's error, and only a full pass continues the save.
     */
    @ByteLength(max = 512)
    @Order(1)
    @NotEmpty(messageResId = R.string.register_validate_not_empty)
    private TextInputEditText mEtFirstName;

    @ByteLength(max = 512)
    @Order(2)
    @NotEmpty(messageResId = R.string.register_validate_not_empty)
    private TextInputEditText mEtLastName;

    @ByteLength(max = 256)
    @Order(2)
    @NotEmpty(messageResId = R.string.register_validate_not_empty)
    private TextInputEditText mEtCompanyName;

    @ByteLength(max = 64)
    @Order(3)
    @NotEmpty(messageResId = R.string.register_validate_not_empty)
    private TextInputEditText mEtCompanyTaxId;

    @Order(3)
    @Email(messageResId = R.string.register_validate_incorrect_format)
    @NotEmpty(messageResId = R.string.register_validate_not_empty)
    @ByteLength(max = 128)
    private TextInputEditText mEtEmail;

    /**
     * Filled only from the state/province picker, since init makes the field non-focusable, yet it
     * is still validated as not empty.
     */
    @Order(4)
    @NotEmpty(messageResId = R.string.register_validate_not_empty)
    private TextInputEditText mEtCompanyState;

    @ByteLength(max = 1024)
    @Order(6)
    @NotEmpty(messageResId = R.string.register_validate_not_empty)
    private TextInputEditText mEtCompanyAddress;

    /**
     * Set by changeCustomerType from the customer-type picker, never typed; NotEmpty holds as long
     * as a list entry was applied.
     */
    @Order(7)
    @NotEmpty(messageResId = R.string.register_validate_not_empty)
    private TextInputEditText mEtBusinessModel;

    /**
     * Optional field: only a byte-length limit applies, so an empty value passes.
     */
    @ByteLength(max = 32)
    @Order(8)
    private TextInputEditText mEtCompanyZip;

    @ByteLength(max = 64)
    @Order(9)
    private TextInputEditText mEtCompanyWebsite;

    @ByteLength(max = 64)
    @Order(10)
    private TextInputEditText mEtCompanyPhoneNumber;

    /**
     * Required but has no length limit and no Order annotation, unlike the other owner fields.
     */
    @NotEmpty(messageResId = R.string.register_validate_not_empty)
    private TextInputEditText mEtMobileNumber;

    private ImageView mImageViewStoreExteriorAppearance;
    private ImageView mImageViewBusinessRegistrationCertificate;
    private Button mSave;
    private Button mCancel;
    //endregion views declare

    //region variable declare
    //Loading Dialog宣告
    private ProgressDialog mProgressDialog;

    private Context mContext;
    //endregion

    private Validator mValidator;

    private List<StateProvinceCityItem> mStateProvinceCityItems;
    private StateProvinceCityFetcher mCountryCityFetcher;
    private MemberManagementFetcher mMemberManagementFetcher;
    private CompanyCategoryFetcher mCompanyCategoryFetcher;
    //各類Adapter宣告
    private DialogListAdapter mStateProvinceAdapter;
    /**
     * Starts as the local customer-type list from init and is replaced when server categories
     * arrive.
     */
    private DialogListAdapter mCustomerTypeAdapter;

    //Item選擇相關宣告
    private int mSelectedStateProvinceIndex = -1;
    /**
     * -1 until changeCustomerType runs; init and the category callback set it to the stored type's
     * position whenever their list is non-empty.
     */
    private int mSelectedCustomerTypeIndex = -1;

    private LinkedHashMap<String, LinkedHashMap<String, String>> mRegionsInfo;

    //Intent帶入資料
    private CompanyInfoItem mCompanyInfoItem;
    private MemberItem mOwnerInfoItem;

    private LinkedHashMap<String, String> mCountries;

    /**
     * Both come from the company item: the id scopes the state/province fetch and the number is
     * sent with the company.
     */
    private String mCountryId;
    private int mCountryNo;

    /**
     * Order matters: findViews must run before init, which touches the fields, and init must run
     * before setCompanyInfo, which reads the items init parses from the intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_edit);

        mContext = this;

        //Views Definition
        findViews();
        init();
        setupToolbar();
        setupListeners();
        checkPermission();

        setCompanyInfo();
    }

    /**
     * Both extras must be present: Gson returns null for a null string, and setImageList on the
     * missing company item would then throw. After parsing, it creates the handler, progress
     * dialog, validator and fetchers and starts both list fetches.
     */
    private void init() {
        Intent dataIntent = getIntent();
        String companyJson = dataIntent.getStringExtra("COMPANY_ITEM");
        mCompanyInfoItem = new Gson().fromJson(companyJson, CompanyInfoItem.class);
        // The image list comes from the application singleton, not the intent, and replaces
        // whatever the company JSON carried.
        List<ImageItem> imageList = IChannelApp.getInstance().getImageList();
        mCompanyInfoItem.setImageList(imageList);

        String userJson = dataIntent.getStringExtra("USER_ITEM");
        mOwnerInfoItem = new Gson().fromJson(userJson, MemberItem.class);

        mCountryNo = mCompanyInfoItem.getCountryNo();
        mCountryId = mCompanyInfoItem.getCountryId();

        // The handler is created here on the main thread, so its messages are handled there; it
        // must exist before any upload or save can post to it.
        mHandler = new CompanyEditActivityHandler(this);
        mProgressDialog = new ProgressDialog(this);
        mValidator = new Validator(this);
        mValidator.setValidationListener(this);
        // This activity is passed as the callback, so the result comes back in onFetchDataFinish
        // or onFetchDataFail.
        mCountryCityFetcher = new StateProvinceCityFetcher(this, mCountryId, this);

        // Fields picked from dialogs are not focusable
        mEtCompanyState.setFocusable(false);
        mEtBusinessModel.setFocusable(false);

        // A local customer-type list is used until the server categories arrive. Either way the
        // field starts on the company's stored type, or on entry 0 when the list lacks it.
        mCustomerTypeAdapter = new DialogListAdapter(this, CustomerTypes.getLinkedHashMap(this));
        if (mCustomerTypeAdapter.getCount() != 0)
            changeCustomerType(getStoredCustomerTypeIndex());

        // The category fetch starts whatever the network state; onFetchCompanyCategoryItemsFinish
        // swaps in the server list if it returns any entries.
        mCompanyCategoryFetcher = new CompanyCategoryFetcher(this, "D", "newaa");
        mCompanyCategoryFetcher.fetchList();

        // Check network is connected!
        if (Util.isNetworkConnected(this)) {
            // Online: the warning banner is hidden and the state/province list requested. Offline,
            // the list is never requested here and mStateProvinceAdapter stays null.
            Util.toggleView(findViewById(R.id.network_warning), false);

            //fetch list
            fetchCountryCity();
        } else {
            Util.toggleView(findViewById(R.id.network_warning), true);
        }
    }

    /**
     * Copies stored values into the form; owner fields are set only when non-null so layout
     * defaults survive. Public images with a path and guid load by URL into the store-exterior
     * view; private images without a path have their guid decoded into the certificate view; other
     * items are skipped. With several items of one kind, the last one requested wins.
     */
    private void setCompanyInfo() {
        mEtCompanyName.setText(mCompanyInfoItem.getLName());
        mEtCompanyTaxId.setText(mCompanyInfoItem.getVat());
        mEtCompanyState.setText(mCompanyInfoItem.getStateProvinceName());
        mEtCompanyAddress.setText(mCompanyInfoItem.getAddress());
        mEtCompanyZip.setText(mCompanyInfoItem.getPostalCode());
        mEtCompanyWebsite.setText(mCompanyInfoItem.getWebsite());
        mEtCompanyPhoneNumber.setText(mCompanyInfoItem.getPhone());
        String imgPath;
        if (mOwnerInfoItem.getFirstName() != null)
            mEtFirstName.setText(mOwnerInfoItem.getFirstName());
        if (mOwnerInfoItem.getLastName() != null)
            mEtLastName.setText(mOwnerInfoItem.getLastName());
        if (mOwnerInfoItem.getEmail() != null)
            mEtEmail.setText(mOwnerInfoItem.getEmail());
        if (mOwnerInfoItem.getMobilephone() != null)
            mEtMobileNumber.setText(mOwnerInfoItem.getMobilephone());
        for( ImageItem imageItem : mCompanyInfoItem.getImageList()) {
            // URL is base + path + "/" + guid + "." + ext; for path "a/b", guid "g" and ext "jpg"
            // it ends in "a/b/g.jpg". It is built for each item but used only in the public
            // branch.
            imgPath = getPicUrl(imageItem.getFilePath(), imageItem.getFileGuid()) + "." + imageItem.getFileExt();
            if (imageItem.getIsPublic() && imageItem.getFilePath() != null && imageItem.getFileGuid() != null && !imageItem.getFileGuid().isEmpty()) {
                Glide.with(this)
                        .load(imgPath)
                        .fitCenter()
                        .into(mImageViewStoreExteriorAppearance);
            } else if (!imageItem.getIsPublic() && imageItem.getFilePath() == null && imageItem.getFileGuid() != null && !imageItem.getFileGuid().isEmpty()) {
                // Private images carry their content Base64-encoded in the guid field
                byte[] decodedString = Base64.decode(imageItem.getFileGuid(), Base64.DEFAULT);
                // A guid that does not decode to an image gives a null bitmap here.
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                Glide.with(this)
                        .load(decodedByte)
                        .fitCenter()
                        .into(mImageViewBusinessRegistrationCertificate);
            }
        }
    }

    private void findViews() {
        mTilCity = findViewById(R.id.til_city);
        mToolbar = findViewById(R.id.toolbar);
        mSwipeRefreshLayout = findViewById(R.id.refresh_layout);
        mEtCompanyName = findViewById(R.id.et_company_name);
        mEtCompanyTaxId = findViewById(R.id.et_company_tax_id);
        mEtCompanyState = findViewById(R.id.et_state_province);
        mEtCompanyAddress = findViewById(R.id.et_address);
        mEtBusinessModel = findViewById(R.id.et_business_model);
        mEtCompanyZip = findViewById(R.id.et_company_zip);
        mEtCompanyWebsite = findViewById(R.id.et_company_website);
        mEtCompanyPhoneNumber = findViewById(R.id.et_company_phone_number);

        mEtFirstName = findViewById(R.id.et_first_name);
        mEtLastName = findViewById(R.id.et_last_name);
        mEtEmail = findViewById(R.id.et_email);
        mEtMobileNumber = findViewById(R.id.et_mobile_number);

        mImageViewStoreExteriorAppearance = findViewById(R.id.iv_store_exterior_appearance);
        mImageViewBusinessRegistrationCertificate = findViewById(R.id.iv_business_registration_certificate);

        mSave = findViewById(R.id.bt_save);

        mCancel = findViewById(R.id.bt_cancel);
    }

    /**
     * Shared handler for the two image views and the Save and Cancel buttons. Save only starts
     * validation; the save itself goes on in onValidationSucceeded.
     */
    @Override
    public void onClick(@NonNull View v) {
        int id = v.getId();
        if (id == R.id.iv_store_exterior_appearance) {
            ibSelectImageTag = ImageViewStoreExteriorAppearanceTag;
            selectImage(this);
        }
        else if (id == R.id.iv_business_registration_certificate) {
            ibSelectImageTag = ImageViewBusinessRegistrationCertificateTag;
            selectImage(this);
        }
        else if (id == R.id.bt_save) {
            mValidator.validate();
        }
        else if (id == R.id.bt_cancel) {
            finish();
        }
    }

    private void setupToolbar() {
        // Fullscreen mode is set before the toolbar becomes the action bar; the title is hidden
        // and only the up arrow shown.
        UiUtil.setFullscreenMode(this);
        setSupportActionBar(mToolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * ImageView/EditText等Listener設定
     */
    private void setupListeners() {
        // The two picker fields get their own handlers; the other clickable views go through
        // onClick.
        mEtCompanyState.setOnClickListener(this::onEtStateProvinceClick);
        mEtBusinessModel.setOnClickListener(this::onEtCompanyTypeClick);
        mImageViewStoreExteriorAppearance.setOnClickListener(this::onClick);
        mImageViewBusinessRegistrationCertificate.setOnClickListener(this::onClick);
        mSave.setOnClickListener(this::onClick);
        mCancel.setOnClickListener(this::onClick);
    }

    //region onOptionsItemSelected()返回上一頁/關閉頁
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's up arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    //endregion

    //region ListViews/Dialogs事件
    private void onEtStateProvinceClick(View v) {
        // The dialog lists mStateProvinceAdapter, which is only set once the state/province list
        // has arrived.
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.register_select_state_province))
                .setCancelable(true)
                .setAdapter(mStateProvinceAdapter, (d, i) -> {
                    // Picking the entry already chosen changes nothing.
                    if (i != mSelectedStateProvinceIndex)
                        changeStateProvince(i);
                })
                .setNegativeButton(getResources().getString(R.string.cancel), (d, i) -> d.dismiss())
                .show();
    }

    /**
     * Unlike the state picker, choosing the current entry again re-applies it.
     */
    private void onEtCompanyTypeClick(View v) {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.register_select_company_type))
                .setCancelable(true)
                .setAdapter(mCustomerTypeAdapter, (d, i) -> changeCustomerType(i))
                .setNegativeButton(getResources().getString(R.string.cancel), (d, i) -> d.dismiss())
                .show();
    }

    //region Fetch/Update State/Province
    private void fetchCountryCity() {
        // Fetches only while no state has been picked, so a user's choice is not overwritten. The
        // progress dialog shown here is dismissed by updateGlobalWarning from either fetch
        // callback.
        if (mSelectedStateProvinceIndex == -1) {
            Util.showProgress(mProgressDialog, getResources().getString(R.string.progress_dialog_content));
            mCountryCityFetcher.fetchList();
        }
    }

    /**
     * Builds the picker from the fetched list, keyed by state/province number. The field is reset
     * to the stored name and the chosen index left at -1, so the stored number is sent unless the
     * user picks another.
     */
    @Override
    public void onFetchDataFinish(List<StateProvinceCityItem> stateProvinceCityItems) {
        mStateProvinceCityItems = stateProvinceCityItems;
        LinkedHashMap<Integer, String> dict = getStateProvinceDic(stateProvinceCityItems);
        mStateProvinceAdapter = new DialogListAdapter(this, dict);
        if (mStateProvinceAdapter.getCount() != 0)
            mEtCompanyState.setText(mCompanyInfoItem.getStateProvinceName());
        updateGlobalWarning();
    }

    @Override
    public void onFetchDataFail() {
        updateGlobalWarning();
    }

    /**
     * When the fetcher's data type is 1 the banner is shown with a server or no-network message
     * depending on current connectivity; otherwise it is hidden. Either way the progress dialog is
     * dismissed.
     */
    private void updateGlobalWarning() {
        if (mCountryCityFetcher.getDataType() == 1) {
            if (Util.isNetworkConnected(this))
                ((TextView) findViewById(R.id.global_warning_text))
                        .setText(R.string.cannot_connect_to_server_err);
            else
                ((TextView) findViewById(R.id.global_warning_text))
                        .setText(R.string.no_network_err);
            Util.toggleView(findViewById(R.id.network_warning), true);
        } else {
            Util.toggleView(findViewById(R.id.network_warning), false);
        }
        mProgressDialog.dismiss();
    }

    /**
     * Only the adapter position is stored; the number sent to the server is read later through
     * getItemId.
     */
    private void changeStateProvince(int index) {
        mSelectedStateProvinceIndex = index;
        mEtCompanyState.setText(mStateProvinceAdapter.getItem(index).toString());
    }
    //endregion

    private void changeCustomerType(int index) {
        // Also used by init and the category callback to apply the stored type, so it runs without
        // any user click.
        mSelectedCustomerTypeIndex = index;
        mEtBusinessModel.setText(mCustomerTypeAdapter.getItem(index).toString());
    }

    /**
     * Linear search for the adapter position whose id equals the stored customer type, falling
     * back to 0, the first entry. With ids [3, 5, 8] and stored type 5 it returns 1; with stored
     * type 7 it returns 0.
     */
    private int getStoredCustomerTypeIndex() {
        for (int i = 0; i < mCustomerTypeAdapter.getCount(); i++) {
            if (mCustomerTypeAdapter.getItemId(i) == mCompanyInfoItem.getCustomerType())
                return i;
        }
        return 0;
    }

    /**
     * Builds a new CompanyItem from trimmed form values and stored ids, without images or owner
     * data. State/province and customer type are set only when chosen, and a missing customer-type
     * choice is logged.
     */
    private RegisterItem.CompanyItem getCompanyItem() {
        RegisterItem.CompanyItem company = new RegisterItem.CompanyItem();
        company.setGuid(mCompanyInfoItem.getGuid());
        company.setCountryNo(mCountryNo);
        company.setCompanyId(mCompanyInfoItem.getCompanyId());
        company.setLName(mEtCompanyName.getText().toString().trim());
        company.setVat(mEtCompanyTaxId.getText().toString().trim());
        if (mSelectedStateProvinceIndex != -1)
            company.setStateProvinceNo((int) mStateProvinceAdapter.getItemId(mSelectedStateProvinceIndex));
        company.setAddress(mEtCompanyAddress.getText().toString().trim());
        if (mSelectedCustomerTypeIndex != -1) {
            company.setCustomerType((int)mCustomerTypeAdapter.getItemId(mSelectedCustomerTypeIndex));
        } else {
            Log.w(TAG, "getCompanyItem: mSelectedCustomerTypeIndex == -1");
        }
        company.setPostalCode(mEtCompanyZip.getText().toString().trim());
        company.setPhone(mEtCompanyPhoneNumber.getText().toString().trim());

        return company;
    }

    /**
     * Writes the form back into the item received from the intent, changing it in place. The image
     * list is replaced only when this save uploaded at least one image: by the uploads and the
     * existing images of the kind (public or not) that was not replaced. Otherwise the existing
     * list is sent as it is.
     */
    private CompanyInfoItem getCompanyInfoItem() {
        mCompanyInfoItem.setLName(mEtCompanyName.getText().toString().trim());
        mCompanyInfoItem.setVat(mEtCompanyTaxId.getText().toString().trim());
        // Without a pick, the state/province number from the intent stays in the item.
        if (mSelectedStateProvinceIndex != -1)
            mCompanyInfoItem.setStateProvinceNo((int) mStateProvinceAdapter.getItemId(mSelectedStateProvinceIndex));
        mCompanyInfoItem.setAddress(mEtCompanyAddress.getText().toString().trim());
        if (mSelectedCustomerTypeIndex != -1) {
            mCompanyInfoItem.setCustomerType((int)mCustomerTypeAdapter.getItemId(mSelectedCustomerTypeIndex));
        } else {
            Log.w(TAG, "getCompanyItem: mSelectedCustomerTypeIndex == -1");
        }
        mCompanyInfoItem.setPostalCode(mEtCompanyZip.getText().toString().trim());
        mCompanyInfoItem.setPhone(mEtCompanyPhoneNumber.getText().toString().trim());
        if (editedImageCount > 0) {
            List<ImageItem> imageList = new ArrayList<>(imageItemList);
            for (ImageItem imageItem : mCompanyInfoItem.getImageList()) {
                // With only a new exterior photo uploaded, the new item is kept, stored public
                // items are dropped because the exterior URI is set, and stored non-public items
                // are kept because the certificate URI is null.
                if ((imageItem.getIsPublic() ? STORE_EXTERIOR_APPEARANCE_PHOTO_URI : BUSINESS_REGISTRATION_CERTIFICATE_PHOTO_URI) == null)
                    imageList.add(imageItem);
            }
            mCompanyInfoItem.setImageList(imageList);
        }
        return mCompanyInfoItem;
    }

    /**
     * Maps state/province number to name in list order; a repeated number keeps its first position
     * but takes the last name.
     */
    private LinkedHashMap<Integer, String> getStateProvinceDic(List<StateProvinceCityItem> stateProvinceCityItems) {
        LinkedHashMap<Integer, String> dict = new LinkedHashMap<>();
        for (StateProvinceCityItem stateProvinceCityItem : stateProvinceCityItems) {
            dict.put(stateProvinceCityItem.getStateProvinceNo(), stateProvinceCityItem.getStateProvinceName());
        }
        return dict;
    }

    /**
     * Same mapping for cities: city number to name, in list order.
     */
    private LinkedHashMap<Integer, String> getCityDic(List<StateProvinceCityItem.CityItem> cityItems) {
        LinkedHashMap<Integer, String> dict = new LinkedHashMap<>();
        for (StateProvinceCityItem.CityItem cityItem : cityItems) {
            dict.put(cityItem.getCityNo(), cityItem.getCityName());
        }
        return dict;
    }

    //endregion

    private void checkPermission() {
        // From Android 11 only the camera permission is requested; on 6 to 10 storage write is
        // requested with it. Below 6 nothing is requested, since install-time grants apply there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (ActivityCompat.checkSelfPermission(this,
                    android.Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CODE);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}
                        , PERMISSIONS_REQUEST_CODE);
            }
        }
    }

    /**
     * Offers camera, gallery or cancel. The chosen option is identified by comparing its text with
     * the same string resources used to build the list.
     */
    private void selectImage(Context context) {
        final CharSequence[] options = {getString(R.string.barcode_alert_take_photo), getString(R.string.barcode_alert_gallery), getString(R.string.cancel_button)};

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(getString(R.string.barcode_alert_take_photo_title));
        builder.setItems(options, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {

                if (options[item].equals(getString(R.string.barcode_alert_take_photo))) {
                    // Creates an empty JPEG entry in shared media storage so the camera app has a
                    // URI to write into; PHOTO_URI keeps it for onActivityResult.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    PHOTO_URI = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, PHOTO_URI);
                    startActivityForResult(takePhotoIntent, REQUEST_TAKE_PHOTO_CODE);
                } else if (options[item].equals(getString(R.string.barcode_alert_gallery))) {
                    Intent pickGalleryPhotoIntent;
                    // Android 13 and later use the system photo picker; earlier versions use
                    // ACTION_PICK filtered to images.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        pickGalleryPhotoIntent = new Intent(MediaStore.ACTION_PICK_IMAGES);
                    } else {
                        pickGalleryPhotoIntent = new Intent(Intent.ACTION_PICK);
                        pickGalleryPhotoIntent.setType("image/*");
                    }
                    startActivityForResult(pickGalleryPhotoIntent, REQUEST_OPEN_GALLERY);
                } else if (options[item].equals(getString(R.string.cancel_button))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With an unknown tag the result is drawn into this ImageView, which is never attached to
        // the layout.
        ImageView imageView = new ImageView(CompanyEditActivity.this);
        int tag = ibSelectImageTag;
        if (ibSelectImageTag == ImageViewStoreExteriorAppearanceTag)
            imageView = mImageViewStoreExteriorAppearance;
        else if (ibSelectImageTag == ImageViewBusinessRegistrationCertificateTag)
            imageView = mImageViewBusinessRegistrationCertificate;

        // The gallery branch accepts any result that is not a cancel, while the camera branch
        // further requires RESULT_OK.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case REQUEST_OPEN_GALLERY:
                    // For a multi-item result each item overwrites the same URI and view, so only
                    // the last item is kept.
                    if(data.getClipData() != null) {
                        ClipData clipData = data.getClipData();
                        for( int i = 0; i < clipData.getItemCount(); ++i) {
                            Uri img = clipData.getItemAt(i).getUri();
                            setImageURI(ibSelectImageTag, img);
                            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            imageView.setImageURI(img);
                        }
                    } else if (data.getData() != null) {
                        Uri img = data.getData();
                        setImageURI(ibSelectImageTag, img);
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        imageView.setImageURI(img);
                    }
                    break;
                case REQUEST_TAKE_PHOTO_CODE:
                    if (resultCode == RESULT_OK) {
                        // The camera returns no data here; the image is read from the URI created
                        // before launch.
                        if (PHOTO_URI != null) {
                            setImageURI(tag, PHOTO_URI);
                            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            imageView.setImageURI(PHOTO_URI);
                        }
                    }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //取得CategoryItems
    public void onFetchCompanyCategoryItemsFinish(List<CompanyCategory> companyCategories) {
        mProgressDialog.dismiss();
        updateGlobalWarning();
        if (companyCategories.size() > 0) {
            mCustomerTypeAdapter = new DialogListAdapter(this, getCompanyCategoryDic(companyCategories));
            if (mCustomerTypeAdapter.getCount() != 0)
                changeCustomerType(getStoredCustomerTypeIndex());
        }
    }

    /**
     * A geocoded address with both coordinates continues the save with the owner update; otherwise
     * a toast reports the parsing failure and the save stops there.
     */
    public void onFetchCompanyAddressParseFinish(LatitudeAndLongitude latitudeAndLongitude) {
        mProgressDialog.dismiss();
        updateGlobalWarning();

        if (latitudeAndLongitude.getLat() != null && latitudeAndLongitude.getLng() != null) {
            goToOwnerInfoEdit();
            return;
        }

        Toast.makeText(mContext, getString(R.string.signup_parssing_address_failed_msg), Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the server message when there is one; a null response or message is ignored without
     * any feedback.
     */
    public void onFetchCompanyAddressParseFail(RegisterResponseItem registerResponse) {
        //fetch data fail
        if (registerResponse == null || registerResponse.getMessage() == null)
            return;

        Toast.makeText(this, registerResponse.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Owner update done: the save continues with image uploads, which end by posting MSG_VALID.
     */
    public void onFetchOwnerEditFinish() {
        mProgressDialog.dismiss();
        updateGlobalWarning();
        goToImageProcess();
    }

    /**
     * Shows the server's message when present; the image upload and company edit are not started.
     */
    public void onFetchOwnerEditFail(RegisterResponseItem registerResponse) {
        //fetch data fail
        if (registerResponse == null || registerResponse.getMessage() == null)
            return;

        Toast.makeText(this, registerResponse.getMessage(), Toast.LENGTH_SHORT).show();
    }

    //region FormValidator
    @Override
    public void onValidationSucceeded() {
        // A passing form goes straight to the owner update; the company edit follows only after
        // that step.
        goToOwnerInfoEdit();
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each error is shown on its own field: an EditText gets setError, a Spinner's selected
        // view gets it, and anything else shows a long toast.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);

            // Display error messages
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else if (view instanceof Spinner) {
                ((TextView) ((Spinner) view).getSelectedView()).setError(message);
            } else {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
    }
    //endregion FormValidator

    private void goToImageProcess() {
        // Resets the per-save upload state before counting. With both images picked
        // editedImageCount becomes 2 and MSG_VALID waits for the second response; with none picked
        // MSG_VALID is posted at once.
        editedImageCount = 0;
        imageItemList.clear();
        if (STORE_EXTERIOR_APPEARANCE_PHOTO_URI != null) {
            editedImageCount++;
            // The exterior photo is uploaded as public and the certificate as not public;
            // getCompanyInfoItem relies on this split when merging stored images.
            imageUpload(STORE_EXTERIOR_APPEARANCE_PHOTO_URI, "TC", true, true);
        }
        if (BUSINESS_REGISTRATION_CERTIFICATE_PHOTO_URI != null) {
            editedImageCount++;
            imageUpload(BUSINESS_REGISTRATION_CERTIFICATE_PHOTO_URI, "TC", true, false);
        }
        if (STORE_EXTERIOR_APPEARANCE_PHOTO_URI == null && BUSINESS_REGISTRATION_CERTIFICATE_PHOTO_URI == null) {
            mHandler.obtainMessage(MSG_VALID).sendToTarget();
        }
    }

    //Owner Info Edit
    private void goToOwnerInfoEdit() {
        // Owner fields are copied untrimmed, unlike the company fields. The save continues in
        // onFetchOwnerEditFinish or stops in onFetchOwnerEditFail.
        mOwnerInfoItem.setLastName(mEtLastName.getText().toString());
        mOwnerInfoItem.setFirstName(mEtFirstName.getText().toString());
        mOwnerInfoItem.setEmail(mEtEmail.getText().toString());
        mOwnerInfoItem.setMobilephone(mEtMobileNumber.getText().toString());
        mMemberManagementFetcher = new MemberManagementFetcher(mContext, mOwnerInfoItem, false);
        mMemberManagementFetcher.fetchMemberEdit();
    }

    /**
     * Scales the image through ImageUtil.thumbImg with 1600 as its size argument, writes it as
     * JPEG to a private app directory and uploads that file. The name "trueCompanyPic.png" or
     * "falseCompanyPic.png" comes from isPublic, so the two uploads of one save use different
     * files.
     */
    private void imageUpload(Uri uri, String customerType, boolean watermark, boolean isPublic) {
        try {
            Bitmap bitmap = ImageUtil.thumbImg(this, uri, 1600f);
            ContextWrapper cw = new ContextWrapper(getApplicationContext());
            File dir = cw.getDir("EditCompany", Context.MODE_PRIVATE);

            if (!dir.exists()) {
                dir.mkdir();
            }
            File file = new File(dir, isPublic + "CompanyPic.png");
            try {
                FileOutputStream stream = new FileOutputStream(file);
                // Quality 100 keeps full JPEG quality. A write failure is only logged and the
                // upload still starts with whatever the file holds.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                stream.close();
            } catch (Exception e) {
                Log.e("SAVE_IMAGE", e.getMessage(), e);
            }
            new ImageUploader(this, customerType, watermark, isPublic).setTaskStatusListener(new ImageUploader.TaskStatus() {
                @Override
                public void onTaskCompleted(int httpStatusCode, String json) {
                    // Each response becomes an ImageItem marked with source "C" before it is
                    // counted.
                    ImageItem imageItem = new Gson().fromJson(json, ImageItem.class);
                    imageItem.setSource("C");
                    imageItemList.add(imageItem);
                    // Submit the company once every selected image is uploaded
                    if (imageItemList.size() == editedImageCount)
                        mHandler.obtainMessage(MSG_VALID).sendToTarget();
                }

                @Override
                public void onTaskFailed(int httpStatusCode, String json) {
                    Log.d("NewAA_V1.0", "onTaskFailed: " + httpStatusCode + ":" + json);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(mContext, getString(R.string.upload_photo_err), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }).execute(file);
        } catch (IOException e) {
            // Only printed; no upload starts for this image, though editedImageCount already
            // counts it.
            e.printStackTrace();
        }
    }

    /**
     * 公司類型Dic
     *
     * @param companyCategories categories from the server
     * @return LinkedHashMap<Integer, String> Category Dic
     */
    private LinkedHashMap<Integer, String> getCompanyCategoryDic(List<CompanyCategory> companyCategories) {
        // Maps customer-type number to name in server order; adapter ids are these numbers, which
        // getStoredCustomerTypeIndex matches against.
        LinkedHashMap<Integer, String> dict = new LinkedHashMap<>();

        for (CompanyCategory companyCategory : companyCategories) {
            dict.put(companyCategory.getCustomerTypeNo(), companyCategory.getCustomerTypeName());
        }

        return dict;
    }

    private void setImageURI(int tag, Uri uri) {
        // Tag 1 stores the exterior URI and tag 2 the certificate URI; any other tag is ignored.
        if (tag == ImageViewStoreExteriorAppearanceTag)
            STORE_EXTERIOR_APPEARANCE_PHOTO_URI = uri;
        else if (tag == ImageViewBusinessRegistrationCertificateTag)
            BUSINESS_REGISTRATION_CERTIFICATE_PHOTO_URI = uri;
    }
    /**
     * Joins the image list base URL, the file path and the guid; the caller appends the extension.
     */
    private String getPicUrl(String filePath, String fileGuid) {
        return Util.PBA_IMAGE_LIST.URL +
                filePath +
                "/" +
                fileGuid;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Asks again when a required permission is still missing after the user answers, while
        // the system can still show the request.
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            // The branches mirror checkPermission, so the same permissions are checked for each
            // Android version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    checkPermission();
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if ((ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED)
                        && (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                        || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                    checkPermission();
                }
            }
        }
    }

    /**
     * Created in init; posted to from the upload callbacks, goToImageProcess and the save thread.
     */
    private Handler mHandler;

    /**
     * Non-static inner class, so it also calls the activity's own methods directly; the weak
     * reference serves the liveness check and the toast and dialog contexts.
     */
    private class CompanyEditActivityHandler extends Handler {

        private WeakReference<CompanyEditActivity> mActivity;

        public CompanyEditActivityHandler(CompanyEditActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            // Messages arriving after the activity is finishing or destroyed are dropped, so no
            // toast or dialog is shown on a dead window.
            if (!isActivityAlive()) {
                return;
            }

            CompanyEditActivity activity = mActivity.get();

            switch (msg.what) {
                case MSG_VALID:
                    goToCompanyEdit();
                    break;
                case MSG_SUCCESS:
                    // The dialog uses the same string for title and message; its button sets
                    // RESULT_OK and finishes the activity.
                    showAlertDlg(activity, R.string.upload_finish, R.string.upload_finish,
                            (d, i) -> {
                                Intent intent = new Intent();
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            });
                    break;
                case MSG_FAILED:
                    // Falls into MSG_ERROR, which shows msg.obj again or the generic edit-failed
                    // text when there is none.
                    if (msg.obj != null)
                        Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    // falls through
                case MSG_ERROR:
                    Toast.makeText(activity, msg.obj != null ? msg.obj.toString()
                            : getString(R.string.company_edit_fail), Toast.LENGTH_SHORT).show();
                    break;
                case MSG_UNKNOWN_HOST:
                    // Connectivity at the time the message is handled picks between the
                    // server-unreachable and no-network texts.
                    if (Util.isNetworkConnected(activity)) {
                        Toast.makeText(activity, mActivity.get().getResources()
                                .getString(R.string.cannot_connect_to_server_err), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, mActivity.get().getResources()
                                .getString(R.string.no_network_des), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MSG_STATE_CODE_ERROR:
                    // Reads the response stored by the save thread; an empty message falls back to
                    // the generic edit-failed text.
                    Toast.makeText(activity, TextUtils.isEmpty(registerResponse.getMessage())
                            ? getString(R.string.company_edit_fail) : registerResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        /**
         * Sends the company edit on a new thread and reports only through messages, so the result
         * is handled back on the main thread. getCompanyInfoItem runs on that thread and writes
         * the form into mCompanyInfoItem. True posts MSG_SUCCESS, false MSG_FAILED, and each
         * caught exception kind has its own code.
         */
        private void goToCompanyEdit() {
            Util.showProgress(mProgressDialog, getResources().getString(R.string.progress_dialog_content));
            new Thread(() -> {
                try {
                    if ((Boolean) ApiUtils.getObjectFromApi(new CompanyEditApi(CompanyEditActivity.this, getCompanyInfoItem(), mCompanyInfoItem.getCompanyNo()))) {
                        mHandler.obtainMessage(MSG_SUCCESS).sendToTarget();
                        return;
                    }

                    mHandler.obtainMessage(MSG_FAILED).sendToTarget();
                } catch (ErrorStateCodeException ex) {
                    // The error result passes through Util.ParseStringToJson before Gson reads it,
                    // and registerResponse is set before the message is posted so the handler
                    // finds it.
                    String jsonStr = Util.ParseStringToJson(ex.getResult());
                    registerResponse = new Gson().fromJson(jsonStr, RegisterResponseItem.class);
                    mHandler.obtainMessage(MSG_STATE_CODE_ERROR).sendToTarget();
                } catch (UnknownHostException ex) {
                    mHandler.obtainMessage(MSG_UNKNOWN_HOST).sendToTarget();
                } catch (Exception ex) {
                    mHandler.obtainMessage(MSG_ERROR).sendToTarget();
                } finally {
                    mProgressDialog.dismiss();
                }
            }).start();
        }

        /**
         * True only while the activity is still referenced, not finishing and not destroyed.
         */
        private boolean isActivityAlive() {
            CompanyEditActivity activity = mActivity.get();
            return activity != null && !activity.isFinishing() && !activity.isDestroyed();
        }

        /**
         * The dialog cannot be cancelled, so the positive button and its listener are the only way
         * out.
         */
        private void showAlertDlg(CompanyEditActivity activity, int titleId, int msgId, DialogInterface.OnClickListener clickListener) {

            new AlertDialog.Builder(mActivity.get())
                    .setTitle(activity.getResources().getString(titleId))
                    .setMessage(activity.getResources().getString(msgId))
                    .setCancelable(false).setPositiveButton(activity.getResources().getString(R.string.ok_button), clickListener)
                    .show();
        }
    }
}
