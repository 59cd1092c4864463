/*
 * Drives a screen where a user types or scans a serial number, and for one brand a four-character
 * CN value, picks a brand, attaches up to two photos and submits the record to a server. Values
 * come from two upper-casing text fields or from ScannerActivity through onActivityResult.
 * isDataValid routes them to brand-specific validators, which may also set mBrandType and redraw
 * the logo, sample photo and CN row. On confirmation, photos upload one at a time through
 * FileUploader, each next upload chained through mHandler until ImageItemList matches mUriList.
 * uploadSn then branches: the brand that needs a CN value fetches sales records, checks for
 * duplicates, stores the row and uploads it, while every other brand posts a VendorSnList through
 * ScanFetcher. Upload callbacks end in snSubmitResetAnimation, which clears the form on success.
 */
package com.teltario.newaa.scanbarcode;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.teltario.newaa.GlideApp;
import com.teltario.newaa.R;
import com.teltario.newaa.barcodescanner.GPSTracker;
import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.salesrecord.Product;
import com.teltario.newaa.util.BrandMapper;
import com.teltario.newaa.util.ImageUtil;
import com.teltario.newaa.util.NetworkDetectReceiver;
import com.teltario.newaa.util.SnValidator;
import com.teltario.newaa.util.UiUtil;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.view.IchannelLoadingDialog;
import com.teltario.newaa.view.SpacesItemDecoration;
import com.teltario.newaa.webservice.FileUploader;
import com.teltario.newaa.webservice.UploadDbController;
import com.teltario.newaa.webservice.ctrl.SnUploadCtrl;
import com.teltario.newaa.webservice.database.DataBaseHelper;
import com.teltario.newaa.webservice.database.DataSdkHelper;
import com.teltario.newaa.webservice.item.register.ImageItem;
import com.teltario.newaa.webservice.item.salserecords.CountryBrandItem;
import com.teltario.newaa.webservice.item.salserecords.VendorSn;
import com.teltario.newaa.webservice.item.salserecords.VendorSnList;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ScanBarcodeActivity extends AppCompatActivity implements ScanFetcher.ScanResultFetcherCallback<List<Product>>, SnUploadCtrl.OnSnUploadCallback, BrandAdapter.CurrentBrandSelectCallback, View.OnClickListener {

    /**
     * Intent extra key used both to pass the current brand to ScannerActivity and to read a
     * detected brand back from its result.
     */
    public static final String SCAN_BRAND_TYPE = "SCAN_BRAND_TYPE";
    private static final String TAG = "ScanBarcodeActivity";
    /**
     * Request code for ScannerActivity; onActivityResult switches on it together with OPEN_GALLERY
     * and CAMERA, so the three values must stay distinct.
     */
    public static final int SCAN_BARCODE_RESULT_CODE = 99;
    public static final String SN_VALUE = "SN_VALUE";
    public static final String CN_VALUE = "CN_VALUE";
    public static final int OPEN_GALLERY = 0;
    public static final int CAMERA = 1;
    /**
     * Shares the value 1 with CAMERA, which causes no clash: this one is a permission request
     * code, handled only in onRequestPermissionsResult, while CAMERA is an activity request code.
     */
    public static final int LOCATION_PERMISSIONS_REQUEST_CODE = 1;
    public static final int CAMERA_PERMISSIONS_REQUEST_CODE = 2;
    /**
     * Handler message codes: MSG_VALID means every photo has been uploaded and the serial can be
     * submitted; MSG_UPLOAD_NEXT asks for the next photo in mUriList.
     */
    private static final int MSG_VALID = 4;
    private static final int MSG_UPLOAD_NEXT = 6;


    private Context mContext;
    /**
     * Last serial read from the field or returned by the scanner; the validators and saveData
     * overwrite it from the text field, so the field is the source that counts.
     */
    String mSnValue = null;
    String mCnValue = null;
    /**
     * Current brand id. "AUTO" means the brand is detected from the serial; otherwise it holds a
     * brand id from the dialog, the scanner or detection. It selects the validator, the logo, CN
     * row visibility, the image type parameter and the upload path.
     */
    public String mBrandType = "AUTO";

    private EditText mEditSnValue, mEditCnValue;
    private ConstraintLayout mClBrandView, mClCnView;
    private ImageView mImgBrandLogo, mImgSticker, mImgProduct, mSamplePhoto;
    private ImageButton mBtnScan;
    private Button mBtnSubmitResult;
    private IchannelLoadingDialog loadingDlg;
    private View mCnView;
    private TextView mTvSampleTitle;
    private Handler mHandler;

    /**
     * Photo slot that the next camera or gallery result fills; onClick sets it before selectImage
     * opens the chooser.
     */
    private ImageType mImageType = ImageType.PRODUCT_STICKER;
    private GPSTracker mGps;
    private Location mLocation = null;
    //Photo URI for Camera
    private Uri PHOTO_URI = null;
    /**
     * URIs to upload, rebuilt by genImageUriList from the image view tags in
     * sticker-then-appearance order; its size is the target count for the upload chain.
     */
    private List<Uri> mUriList = new ArrayList<>();
    private NetworkDetectReceiver mNetworkReceiver;
    /**
     * Server replies for uploaded photos, in upload order. Its size also serves as the index of
     * the next URI to upload, so it is cleared before a chain starts and after a successful
     * submit.
     */
    private List<ImageItem> ImageItemList = new ArrayList<>();
    private ScanFetcher mScanFetcher;
    /**
     * Serial taken from the field in fetchAndSyncProductList; getDuplicatedFromSalesRecord may
     * replace it with a matching product's serial before counting matches.
     */
    private String imeiOrSn = null;
    /**
     * Sales records delivered to onFetchDataFinish; null until that callback has run once.
     */
    private List<Product> mProductList = null;
    private Dialog selectBrandAlertDialog;
    private BrandAdapter mAdapter;
    /**
     * Brands that SnValidator supports and whose status is "Y"; replaced on every successful brand
     * fetch and handed to the dialog's adapter.
     */
    private List<CountryBrandItem> mBrandList = new ArrayList<>();
    private UploadDbController mUploadCtrl;
    /**
     * Brand last tapped in the dialog; setupSelectedBrand applies it only when it is non-null.
     */
    private CountryBrandItem mCurrentBrandSelection;
    private BrandFetcher mBrandFetcher;
    /**
     * Country used for every brand fetch; empty when no country preference is stored.
     */
    private String mCountryId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before setupToolbar and init look up views, and checkPermission
        // runs last because it reads mGps, which init creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanbarcode);
        setupToolbar();
        init();
        checkPermission();
    }

    private void init() {
        // Falls back to an empty id when the stored country is empty or null.
        mCountryId = (!"".equals(Preference.getCountry()) && Preference.getCountry() != null ) ? Preference.getCountry() : "";
        mContext = this;
        // The handler is built on the main thread through the implicit Handler() constructor, so
        // image-chain steps posted to it run on the UI thread.
        mHandler = new ScanBarcodeActivityHandler(this);
        mEditSnValue = findViewById(R.id.edit_sn_value);
        mEditCnValue = findViewById(R.id.edit_cn_value);
        mClBrandView = findViewById(R.id.cl_brandView);
        mImgBrandLogo = findViewById(R.id.iv_brand_logo);
        mBtnScan = findViewById(R.id.btn_scan);
        mImgSticker = findViewById(R.id.iv_sticker_photo);
        mImgProduct = findViewById(R.id.iv_product_appearance_photo);
        mBtnSubmitResult = findViewById(R.id.btn_submit_scan_result);
        mSamplePhoto = findViewById(R.id.iv_sample_photo);
        mTvSampleTitle = findViewById(R.id.tv_sample);
        mClCnView = findViewById(R.id.cl_cnTitleView);
        mCnView = findViewById(R.id.view_cnSeparateLine);
        // mBrandType starts as "AUTO", so this call hides the CN row until a brand that needs it
        // is chosen or detected.
        setupCnView();
        mTvSampleTitle.setVisibility(View.GONE);
        mSamplePhoto.setVisibility(View.GONE);

        loadingDlg = new IchannelLoadingDialog(this);
        mBrandFetcher = new BrandFetcher(this);
        // Starts the brand fetch early so mBrandList is filled before the dialog opens or a sample
        // photo is looked up; results arrive in onFetchBrandSuccess.
        mBrandFetcher.fetchBrandList(mCountryId);

        mBtnScan.setOnClickListener(this);
        mBtnSubmitResult.setOnClickListener(this);
        mImgSticker.setOnClickListener(this);
        mImgProduct.setOnClickListener(this);
        mClBrandView.setOnClickListener(this);

        mEditSnValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String   temp  = s.toString();
                // Forces upper case. setText fires this watcher again, but that pass sees an
                // already upper-case string and stops, so the calls do not loop. The cursor is
                // then moved to the end because setText resets it.
                if(!temp.equals(temp.toUpperCase()))
                {
                    temp = temp.toUpperCase() ;
                    mEditSnValue.setText(temp);
                    mEditSnValue.setSelection(mEditSnValue.length());
                }
            }
        });

        mEditCnValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String   temp  = s.toString();
                // The same one-pass upper-casing rule applies to the CN field.
                if(!temp.equals(temp.toUpperCase()))
                {
                    temp = temp.toUpperCase() ;
                    mEditCnValue.setText(temp);
                    mEditCnValue.setSelection(mEditCnValue.length());
                }
            }
        });

        mGps = new GPSTracker(this);
        // Takes an early fix; checkPermission and the permission result read it again once
        // location access is granted.
        mLocation = mGps.getLocation();
        mUploadCtrl =  new UploadDbController(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh receiver on every resume pairs with the unregister in onPause, so a registered
        // receiver never outlives a visible screen.
        mNetworkReceiver = new NetworkDetectReceiver();
        registerNetworkBroadcastForNougat();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterNetworkChanges();
    }

    private void setupToolbar() {
        // Fullscreen mode is applied before the toolbar becomes the action bar; the up arrow is
        // enabled only when an action bar exists.
        UiUtil.setFullscreenMode(this);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // The toolbar's up arrow behaves like the back key.
                onBackPressed();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK, including a cancel, returns early and leaves the screen
        // unchanged.
        switch (resultCode) {
            case RESULT_OK:
                break;
            case RESULT_CANCELED:
                return;
            default:
                return;
        }

        switch (requestCode) {
            case OPEN_GALLERY:
                // Multi-select pickers return ClipData. Every item is written into the same
                // current slot, so when several images are picked the last one is kept.
                if (data.getClipData() != null) {
                    ClipData mClipData = data.getClipData();
                    for (int i = 0; i < mClipData.getItemCount(); i++) {
                        setUriToImageView(mClipData.getItemAt(i).getUri());
                    }
                } else if(data.getData() != null){
                    setUriToImageView(data.getData());
                }
                break;
            case CAMERA:
                // The camera writes into the URI that openCamera created, so the result intent is
                // not read on this path.
                if (PHOTO_URI != null) {
                    setUriToImageView(PHOTO_URI);
                }
                break;
            case SCAN_BARCODE_RESULT_CODE:
                // The scanner may return a serial, a CN and a brand independently; each is applied
                // only when present.
                if (data.getStringExtra(SN_VALUE) != null) {
                    mSnValue = data.getStringExtra(SN_VALUE);
                    mEditSnValue.setText(mSnValue);
                }

                if (data.getStringExtra(CN_VALUE) != null) {
                    mCnValue = data.getStringExtra(CN_VALUE);
                    mEditCnValue.setText(mCnValue);
                }

                // A brand from the scanner replaces the current one and refreshes the sample photo
                // and CN row before validation runs.
                if (data.getStringExtra(SCAN_BRAND_TYPE) != null) {
                    mBrandType = data.getStringExtra(SCAN_BRAND_TYPE);
                    showSamplePhotoForScanResult();
                    setupCnView();
                    Log.e(TAG, "onActivityResult: " + mBrandType);
                }
                // Validates right away so field errors or a detected brand show without pressing
                // submit; the boolean result is ignored here.
                isDataValid();
                break;
        }
    }

    private void checkPermission(){
        // Runtime permissions exist only from Android M. Below it, location is read directly; at M
        // and above it is read only when fine location is already granted, otherwise both location
        // permissions are requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] perms = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
            int locationPermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION);
            if(locationPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, perms, LOCATION_PERMISSIONS_REQUEST_CODE );
            } else {
                mLocation = mGps.getLocation();
            }
        } else {
            mLocation = mGps.getLocation();
        }
    }

    private void checkCameraPermission(){
        // From API 30 only CAMERA is checked. Between M and 29 write-external-storage is also
        // required before openCamera inserts into the MediaStore. Below M the camera opens
        // directly.
        if(Build.VERSION.SDK_INT >= 30) {
            if (checkSelfPermission(Manifest.permission.CAMERA) ==
                    PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSIONS_REQUEST_CODE);
            }
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                ActivityCompat.requestPermissions(this, new String[] {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA}, CAMERA_PERMISSIONS_REQUEST_CODE );
            }
        } else {
            openCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Location is re-read only when fine location is not denied; after a denial mLocation
        // keeps whatever init read.
        if(requestCode == LOCATION_PERMISSIONS_REQUEST_CODE) {
            int stateFine = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION);
            if (stateFine != PackageManager.PERMISSION_DENIED) {
                mLocation = mGps.getLocation();
            }
        }

        // The camera opens once every permission this API level needs is held; otherwise
        // checkCameraPermission runs only while the system can still show the request.
        if(requestCode == CAMERA_PERMISSIONS_REQUEST_CODE) {
            if(Build.VERSION.SDK_INT >= 30) {
                if (checkSelfPermission(Manifest.permission.CAMERA) ==
                        PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    checkCameraPermission();
                }
            } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.CAMERA) ==
                        PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                        || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    checkCameraPermission();
                }
            }
        }
    }

    private void showBrandChooseDialog(){
        // Refetches brands each time the dialog opens. The adapter first shows the current
        // mBrandList, and onFetchBrandSuccess swaps in the new list when it arrives.
        mBrandFetcher.fetchBrandList(mCountryId);
        selectBrandAlertDialog = new Dialog(this);
        selectBrandAlertDialog.setContentView(R.layout.activity_scanbarcode_company_brand);

        ConstraintLayout clBrandChooseView = selectBrandAlertDialog.findViewById(R.id.cl_barnd_choose_view);
        // Sizes the dialog from the window's decor view: 80% of the width and 50% of the height,
        // e.g. a 1080x2340 decor gives 864x1170.
        clBrandChooseView.getLayoutParams().width = Math.round(getWindow().getDecorView().getWidth() * 0.8f);
        clBrandChooseView.getLayoutParams().height = Math.round(getWindow().getDecorView().getHeight() * 0.5f);

        Button btBrandChoiceConfirm = selectBrandAlertDialog.findViewById(R.id.btn_brand_choose_ok);
        Button btBrandChoiceCancel = selectBrandAlertDialog.findViewById(R.id.btn_brand_choose_cancel);

        btBrandChoiceConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm applies whatever brand was tapped last, then closes the dialog.
                setupSelectedBrand();
                selectBrandAlertDialog.dismiss();
            }
        });

        btBrandChoiceCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBrandAlertDialog.dismiss();
            }
        });

        RecyclerView rcBrandView = selectBrandAlertDialog.findViewById(R.id.rc_dialog_brand_choose);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this,2);
        rcBrandView.addItemDecoration(new SpacesItemDecoration(8));
        rcBrandView.setLayoutManager(mLayoutManager);
        // The activity is the adapter's selection callback, so a tap reaches getBrandItem.
        mAdapter = new BrandAdapter(this, this);
        mAdapter.setData(mBrandList);
        rcBrandView.setAdapter(mAdapter);
        selectBrandAlertDialog.show();
    }

    private void setupSelectedBrand() {
        // Applies the remembered brand to the logo, mBrandType, the sample photo and the CN row;
        // with nothing tapped yet it changes nothing.
        if(mCurrentBrandSelection != null)
        {
            mImgBrandLogo.setImageResource(BrandMapper.getBrandDrawable(mCurrentBrandSelection.getBrandId()));
            mBrandType = mCurrentBrandSelection.getBrandId();
            showSamplePhotoforSelectedBrand(mCurrentBrandSelection);
            setupCnView();
        }
    }

    /**
     * Clears earlier field errors, copies both fields and redraws the logo for the current brand,
     * then dispatches. "AUTO" tries detection, "ASUS" needs a serial plus a CN, and any other
     * brand is checked with SnValidator's rules for that brand. The validators may change
     * mBrandType as a side effect.
     */
    private boolean isDataValid() {
        mEditSnValue.setError(null);
        mEditCnValue.setError(null);

        mSnValue = mEditSnValue.getText().toString();
        mCnValue = mEditCnValue.getText().toString();
        mImgBrandLogo.setImageResource(BrandMapper.getBrandDrawable(mBrandType));

        if ("AUTO".equals(mBrandType)) {
            return validateAutoSnForKeyinSubmit();
        } else if("ASUS".equals(mBrandType)){
            Log.e(TAG, "isDataValid: ASUS" + mBrandType );
            return validateAsusSnForKeyinSubmit();
        } else {
            Log.e(TAG, "isDataValid: OTHER" + mBrandType );
            return validatePartnerSnForKeyinSubmit(mBrandType);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (view instanceof EditText) {
                Rect outRect = new Rect();
                view.getGlobalVisibleRect(outRect);

                if (!outRect.contains((int)ev.getRawX(), (int)ev.getRawY())) {
                    view.clearFocus();
                    InputMethodManager imm = (InputMethodManager)getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    if("AUTO".equals(mBrandType)) {
                        validateAutoSnForKeyinSubmit();
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A filled CN field sends validation through validateAsusSnForKeyinSubmit, which sets the
     * brand on success. With an empty CN field, SnValidator detects the brand from the serial.
     * "NOT_SUPPORT" returns false without marking the field. A detected brand is stored before its
     * own rules run, so it stays set even when that check fails.
     */
    private boolean validateAutoSnForKeyinSubmit() {
        if (mEditSnValue.length() > 0) {
            mSnValue = mEditSnValue.getText().toString();
            if(mEditCnValue.length() > 0) {
                Log.e(TAG, "Auto: ASUS");
                mCnValue = mEditCnValue.getText().toString();
                if(validateAsusSnForKeyinSubmit()) {
                    showSamplePhotoForScanResult();
                    setupCnView();
                    return true;
                } else {
                    return false;
                }
            } else {
                Log.e(TAG, "Auto: Other");
                if("NOT_SUPPORT".equals(SnValidator.autoDetectSnBrand(mSnValue))) {
                    return false;
                } else {
                    // Once set here, mBrandType is no longer "AUTO", so later submits validate
                    // directly against this brand.
                    mBrandType = SnValidator.autoDetectSnBrand(mSnValue);
                    mImgBrandLogo.setImageResource(BrandMapper.getBrandDrawable(mBrandType));
                }

                if (!validatePartnerSnForKeyinSubmit(mBrandType)) {
                    mEditSnValue.setError("Invalid input");
                    return false;
                } else {
                    showSamplePhotoForScanResult();
                    setupCnView();
                }
            }
        } else {
            mEditSnValue.setError("Invalid input");
            return false;
        }
        return true;
    }

    private boolean validatePartnerSnForKeyinSubmit(String brandType) {
        if (mEditSnValue.length() > 0) {
            Log.e(TAG, "Partner: " + brandType);
            mSnValue = mEditSnValue.getText().toString();
            // An empty serial and a serial that breaks the brand's rules both mark the serial
            // field with the same "Invalid input" error.
            if (!SnValidator.validateBrandSn(brandType, mSnValue)) {
                mEditSnValue.setError("Invalid input");
                return false;
            }
        } else {
            mEditSnValue.setError("Invalid input");
            return false;
        }
        return true;
    }

    /**
     * Requires a serial accepted by Util.isValidSerialNo and a CN of exactly four characters. For
     * example, "AB12" passes, while "AB1" marks the CN field. Only full success switches
     * mBrandType and the logo to this brand.
     */
    private boolean validateAsusSnForKeyinSubmit() {
        Log.e(TAG, "ASUS: ASUS");
        if (mEditSnValue.length() > 0) {
            mSnValue = mEditSnValue.getText().toString();
            if (!Util.isValidSerialNo(mEditSnValue.getText().toString())) {
                mEditSnValue.setError("Invalid input");
                return false;
            }
            if (mEditCnValue.length() > 0) {
                mCnValue = mEditCnValue.getText().toString();
                if( mEditCnValue.length() != 4) {
                    mEditCnValue.setError("Invalid input");
                    return false;
                }
                else {
                    mBrandType = "ASUS";
                    mImgBrandLogo.setImageResource(BrandMapper.getBrandDrawable("ASUS"));
                }
            } else {
                mEditCnValue.setError("Invalid input");
                return false;
            }
        } else {
            mEditSnValue.setError("Invalid input");
            return false;
        }
        return true;
    }

    private void saveData() {
        // Runs from onFetchDataFinish after mProductList has been loaded; the two IMEI values stay
        // null on this path.
        DataBaseHelper db = DataBaseHelper.getDb(this);
        DataSdkHelper.getDb(this);
        String latitude, longitude;
        String imei1 = null;
        String imei2 = null;
        String record_time = getDate();
        // Without a location fix, both coordinates are stored as the string "0".
        if (mLocation != null) {
            latitude = String.valueOf(mLocation.getLatitude());
            longitude = String.valueOf(mLocation.getLongitude());
        } else {
            latitude = "0";
            longitude = "0";
        }
        mSnValue = mEditSnValue.getText().toString();
        mCnValue = mEditCnValue.getText().toString();
        // Blocks the insert when the serial already appears in five or more sales records.
        if(getDuplicatedFromSalesRecord()) {
            Toast.makeText(this, getResources().getText(R.string.duplicated_data_title), Toast.LENGTH_SHORT).show();
        } else {
            String txId = Util.getTxId();
            // Stores the local time from getDate, the GMT+08:00 time from getTwTime and a fresh
            // transaction id; a return of -2 is treated as a duplicate row and nothing is
            // uploaded.
            long resultId = db.add(mSnValue, mCnValue, imei1, imei2, record_time, null, -1, getTwTime(), txId, "510", 2, latitude, longitude);
            if (resultId == -2){
                Toast.makeText(this, getResources().getText(R.string.duplicated_data_title), Toast.LENGTH_SHORT).show();
            } else {
                // Uploads the last stored record together with the image replies gathered by the
                // upload chain.
                new SnUploadCtrl(this, this).uploadLastSnRecord(ImageItemList);
            }
        }
    }

    private String getDate() {
        // Device-local time as yyyy/MM/dd HH:mm:ss. The English locale keeps digits and separators
        // the same whatever language the user picks.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
        Date date = new Date(System.currentTimeMillis());
        return sdf.format(date);
    }

    private String getTwTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
        // Same format but pinned to GMT+08:00 whatever the device zone is; for example, 00:30 UTC
        // becomes 08:30.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        Date date = new Date(System.currentTimeMillis());
        return sdf.format(date);
    }

    private void saveVendorSnUpload() {
        // The loading dialog cannot be cancelled by the user; only snSubmitResetAnimation or the
        // fetch callbacks close it.
        loadingDlg.setCanceledOnTouchOutside(false);
        loadingDlg.setCancelable(false);
        loadingDlg.show();
        mSnValue = mEditSnValue.getText().toString();
        VendorSnList vendorSnList = new VendorSnList();
        List<VendorSn> snList = new ArrayList<>();
        VendorSn vendorSn = new VendorSn();
        vendorSn.setSn(mSnValue);
        // Each submit carries a fresh transaction id and both time stamps, built the same way as
        // in saveData.
        vendorSn.setTxId(Util.getTxId());
        vendorSn.setRegisterDate(getTwTime());
        vendorSn.setLocalRegisterDate(getDate());
        String mLatitude, mLatLongitude;
        if(mLocation != null) {
            mLatitude = String.valueOf(mLocation.getLatitude());
            mLatLongitude = String.valueOf(mLocation.getLongitude());
        } else {
            mLatitude = "0";
            mLatLongitude = "0";
        }
        vendorSn.setLatitude(mLatitude);
        vendorSn.setLongitude(mLatLongitude);
        vendorSn.setImageList(new ArrayList<>(ImageItemList));
        vendorSn.setBrand(mBrandType);
        snList.add(vendorSn);
        vendorSnList.setList(snList);
        // A ScanFetcher with third argument 1 sends the one-item list; the outcome comes back
        // through the callbacks this activity implements.
        mScanFetcher = new ScanFetcher(this, this, 1);
        mScanFetcher.uploadVendorSn(vendorSnList);
    }

    private void saveAsusSnUpload() {
        loadingDlg.setCanceledOnTouchOutside(false);
        loadingDlg.setCancelable(false);
        loadingDlg.show();
        // Goes on to fetchAndSyncProductList; the stored upload starts only once the records have
        // arrived.
        fetchAndSyncProductList();
    }

    private void fetchAndSyncProductList() {
        if (mEditSnValue.length() > 0) {
            // With an empty field, imeiOrSn keeps its previous value.
            imeiOrSn = mEditSnValue.getText().toString();
        }
        // A ScanFetcher with third argument 0 loads the sales records; onFetchDataFinish then
        // continues into saveData.
        mScanFetcher = new ScanFetcher(this, this, 0);
        mScanFetcher.fetchData();
    }

    /**
     * First maps an IMEI to a serial: if a record has imeiOrSn as its IMEI and a non-empty serial,
     * imeiOrSn becomes that serial, and the last such record wins. It then counts records whose
     * IMEI or serial equals that value. Example: a typed IMEI maps to serial S1, and four other
     * records carry S1, giving five matches, so the serial counts as a duplicate.
     */
    private boolean getDuplicatedFromSalesRecord() {
        if(mProductList != null && mProductList.size() > 0) {
            for(Product product : mProductList) {
                if(imeiOrSn.equals(product.getImei()) && !"".equals(product.getSn()) && product.getSn() != null){
                    imeiOrSn = product.getSn();
                }
            }
        }
        List<Product> productMatchImeiOrSn = Stream.of(mProductList)
                .filter(product -> imeiOrSn.equals(product.getImei()) || imeiOrSn.equals(product.getSn()))
                .collect(Collectors.toList());
        return productMatchImeiOrSn.size() >= 5;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_scan:
                // The scanner receives the current brand so it can scan for that brand; its result
                // returns under SCAN_BARCODE_RESULT_CODE.
                Intent scanIntent = new Intent(this, ScannerActivity.class);
                scanIntent.putExtra(SCAN_BRAND_TYPE, mBrandType);
                startActivityForResult(scanIntent, SCAN_BARCODE_RESULT_CODE);
                break;
            case R.id.iv_sticker_photo:
                // The slot is recorded before the chooser opens, because the camera and gallery
                // results read mImageType later.
                mImageType = ImageType.PRODUCT_STICKER;
                selectImage(mContext);
                break;
            case R.id.iv_product_appearance_photo:
                mImageType = ImageType.PRODUCT_APPEARANCE;
                selectImage(mContext);
                break;
            case R.id.cl_brandView:
                showBrandChooseDialog();
                break;
            case R.id.btn_submit_scan_result:
                // The confirmation opens only when validation passes; failures show as errors on
                // the fields.
                if(isDataValid()) {
                    showScanConfirmAlert();
                }
                break;
        }
    }

    private void confirmSubmit() {
        // With photos, it clears earlier replies and uploads the first one, using the image type
        // that matches the brand. The FileUploader callback and the handler upload the rest and
        // call uploadSn after the last one. With no photos it submits straight away.
        genImageUriList();
        if (mUriList.size() > 0) {
            ImageItemList.clear();
            if (mBrandType.equals("ASUS")) {
                imageUpload(mUriList.get(0), "ASN");
            } else {
                imageUpload(mUriList.get(0), "VSN");
            }
        } else {
            uploadSn();
        }
    }

    public void showScanConfirmAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.barcode_scan_confirm_sn_brand));
        builder.setPositiveButton(getString(R.string.submit_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirmSubmit();
            }
        });

        builder.setNegativeButton(getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    private void uploadSn() {
        if(mBrandType.equals("ASUS")) {
            saveAsusSnUpload();
        } else {
            saveVendorSnUpload();
        }
    }

    private void registerNetworkBroadcastForNougat() {
        // CONNECTIVITY_ACTION has to be registered at runtime to be received from Nougat on, which
        // is why this happens in onResume rather than in the manifest.
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        mNetworkReceiver.setNetworkStatusListener(new NetworkDetectReceiver.NetworkStatus() {
            @Override
            public void isOnline(boolean conn) {
                // While offline, the warning shows and submit is dimmed and disabled; going back
                // online re-enables it at full opacity.
                Util.toggleView(findViewById(R.id.network_warning), !conn);
                if(!conn) {
                    Util.showAlrtDlg(mContext, getString(R.string.no_network_err), getString(R.string.no_network_toast));
                    mBtnSubmitResult.setAlpha(0.5f);
                    mBtnSubmitResult.setEnabled(false);
                } else {
                    mBtnSubmitResult.setEnabled(true);
                    mBtnSubmitResult.setAlpha(1f);
                }
            }
        });
    }

    protected void unregisterNetworkChanges() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; catching it keeps onPause from failing.
        try {
            unregisterReceiver(mNetworkReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void setupCnView() {
        // Only "ASUS" uses a CN, so the CN title, field and separator line are shown for it and
        // hidden for every other brand, including "AUTO".
        if(mBrandType.equals("ASUS")) {
            mClCnView.setVisibility(View.VISIBLE);
            mEditCnValue.setVisibility(View.VISIBLE);
            mCnView.setVisibility(View.VISIBLE);
        } else {
            mClCnView.setVisibility(View.GONE);
            mEditCnValue.setVisibility(View.GONE);
            mCnView.setVisibility(View.GONE);
        }
    }

    private void genImageUriList() {
        // Tags hold the string form of each chosen URI; setUriToImageView sets them and a
        // successful submit clears them. Untagged slots are skipped, so the list holds 0, 1 or 2
        // URIs.
        mUriList.clear();

        if(mImgSticker.getTag()!= null) {
            mUriList.add(Uri.parse(mImgSticker.getTag().toString()));
        }
        if(mImgProduct.getTag() != null) {
            mUriList.add(Uri.parse(mImgProduct.getTag().toString()));
        }
    }

    private void setUriToImageView(Uri photoUri) {
        // The photo and its URI string go into the slot chosen by mImageType; the tag is what
        // genImageUriList reads later.
        switch (mImageType) {
            case PRODUCT_STICKER:
                mImgSticker.setImageURI(photoUri);
                mImgSticker.setTag(photoUri.toString());
                break;
            case PRODUCT_APPEARANCE:
                mImgProduct.setImageURI(photoUri);
                mImgProduct.setTag(photoUri.toString());
                break;
        }
    }

    private void selectImage(Context context) {
        final CharSequence[] options = {getString(R.string.barcode_alert_take_photo),
                getString(R.string.barcode_alert_gallery), getString(R.string.cancel_button)};

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.barcode_alert_take_photo_title));

        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The choice is matched by comparing label text rather than index, so each branch
                // depends on the same string resources used to build options.
                if (options[item].equals(getString(R.string.barcode_alert_take_photo))) {
                    checkCameraPermission();
                } else if (options[item].equals(getString(R.string.barcode_alert_gallery))) {
                    openGallery();
                } else if (options[item].equals(getString(R.string.cancel_button))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    private void openGallery() {
        Intent mediaIntent;
        // From API 33 the system photo picker is used; older versions use ACTION_PICK filtered to
        // images.
        if (Build.VERSION.SDK_INT >= 33) {
            mediaIntent = new Intent(MediaStore.ACTION_PICK_IMAGES);
        } else {
            mediaIntent = new Intent(Intent.ACTION_PICK);
            mediaIntent.setType("image/*");
        }
        startActivityForResult(mediaIntent, OPEN_GALLERY);
    }

    private void openCamera() {
        // Creates an empty MediaStore image entry first so the camera app writes its output there;
        // onActivityResult then shows it from PHOTO_URI.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        PHOTO_URI = mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent values_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        values_intent.putExtra(MediaStore.EXTRA_OUTPUT, PHOTO_URI);
        ((Activity)mContext).startActivityForResult(values_intent, CAMERA);
    }

    private void imageUpload(Uri imageUri, String imageBrandType) {
        // The image is scaled through ImageUtil.thumbImg with 1600 and saved as a JPEG at quality
        // 100 in the app-private barcode_scan directory. The file is then uploaded with the
        // brand's type value and isResize=true.
        String uploadUrl = Util.PORTAL.PORTAL_URL + "program/image?type=" + imageBrandType + "&isResize=true";
        Bitmap bit = null;
        try {
            bit = ImageUtil.thumbImg(this, imageUri,1600);
            ContextWrapper cw = new ContextWrapper(getApplicationContext());
            File directory = cw.getDir("barcode_scan", Context.MODE_PRIVATE);
            if (!directory.exists()) {
                directory.mkdir();
            }

            // The file name takes the count of photos already uploaded, e.g. 0sn_image.jpg first
            // and 1sn_image.jpg second, so the two chain steps write separate files, and later
            // submits reuse the same names.
            File file = new File(directory, ImageItemList.size() + "sn_image" + ".jpg");
            try (FileOutputStream fos = new FileOutputStream(file)) {
                bit.compress( Bitmap.CompressFormat.JPEG, 100, fos);
            }
            catch (Exception e) {
                Log.e("SAVE_IMAGE", e.getMessage(), e);
                Util.showAlrtDlg(this, "", getString(R.string.barcode_alert_upload_failed));
                return;
            }
            new FileUploader(this, uploadUrl).setTaskStatusListener(new FileUploader.TaskStatus() {
                @Override
                public void onTaskCompleted(int httpStatusCode, String result) {
                    // Each reply is parsed into an ImageItem and appended. With two URIs, the
                    // first completion posts MSG_UPLOAD_NEXT and the second posts MSG_VALID, and
                    // the handler carries out the next step.
                    ImageItem mImageItem = new Gson().fromJson(result, ImageItem.class);
                    ImageItemList.add(mImageItem);
                    if (ImageItemList.size() == mUriList.size()) {
                        mHandler.obtainMessage(MSG_VALID).sendToTarget();
                    } else if(ImageItemList.size() < mUriList.size()) {
                        mHandler.obtainMessage(MSG_UPLOAD_NEXT).sendToTarget();
                    }
                }
                @Override
                public void onTaskFailed(int httpStatusCode, String description) {
                    // A failed photo posts no message, so the chain stops here and the user sees
                    // an alert on the UI thread.
                    Log.e(TAG, " Image onTaskFailed: " + String.valueOf(httpStatusCode) + ":" + description);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Util.showAlrtDlg(ScanBarcodeActivity.this, "", getString(R.string.barcode_alert_upload_failed));
                        }
                    });
                }
            }).execute(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * On success, clears both fields, the photo placeholders, their tags and ImageItemList so the
     * next submit starts empty; on failure the input is kept for another try. Either way submit is
     * re-enabled and the loading dialog closes.
     */
    private void snSubmitResetAnimation(boolean isSuccess) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBtnSubmitResult.setEnabled(true);
                if (isSuccess) {
                    Toast.makeText(mContext, getString(R.string.barcode_upload_success_message_1) + " " + mBrandType + " "  + getString(R.string.barcode_upload_success_message_2), Toast.LENGTH_SHORT).show();
                    mEditSnValue.setText("");
                    mEditCnValue.setText("");
                    mImgSticker.setImageResource(R.drawable.icon_camera);
                    mImgProduct.setImageResource(R.drawable.icon_camera);
                    mImgSticker.setTag(null);
                    mImgProduct.setTag(null);
                    ImageItemList.clear();
                } else {
                    Toast.makeText(mContext, getString(R.string.barcode_upload_failed_message), Toast.LENGTH_LONG).show();
                }
            }
        });
        loadingDlg.dismiss();
    }

    @Override
    public void getBrandItem(CountryBrandItem selectBrandItem) {
        mCurrentBrandSelection = selectBrandItem;
        if(selectBrandAlertDialog != null) {
            setupSelectedBrand();
            selectBrandAlertDialog.dismiss();
        }
    }
    @Override
    public void onVendorSnUploadStatus(boolean status) {
        // Vendor uploads and stored-record uploads both finish through the same reset path.
        snSubmitResetAnimation(status);
    }

    @Override
    public void onSnUploadSuccess(boolean status) {
        snSubmitResetAnimation(status);
    }

    @Override
    public void onFetchDataFinish(List<Product> records) {
        if (records != null) {
            mProductList = records;
            saveData();
            loadingDlg.dismiss();
        }
    }

    @Override
    public void onFetchDataFailed(String msg) {
        Log.e(TAG, "onFetchDataFailed: " + msg );
        if(loadingDlg != null) {
            loadingDlg.dismiss();
        }
    }

    /**
     * A failed fetch leaves mBrandList and the adapter as they were.
     */
    public void onFetchBrandFailed() {
        Log.e(TAG, "onFetchBrandFailed: fetch brand failed ");
    }

    /**
     * Keeps brands that SnValidator supports and whose status is "Y", and passes their ids to
     * SnValidator.setupAvailableSupportBrand. Because a new list object is built each time, an
     * existing adapter has to receive it through setData before it is refreshed.
     */
    public void onFetchBrandSuccess(List<CountryBrandItem> items) {
        List<String> mBrandCodeList = new ArrayList<>();
        mBrandList = new ArrayList<>();
        for(CountryBrandItem item : items) {
            //"Y" : item available for barcode scan
            if(SnValidator.appAvailableSupportBrands(item.getBrandId()) && "Y".equals(item.getStatus())) {
                mBrandCodeList.add(item.getBrandId());
                mBrandList.add(item);
            }
        }
        SnValidator.setupAvailableSupportBrand(mBrandCodeList);
        if (mAdapter != null) {
            mAdapter.setData(mBrandList);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Finds mBrandType among the fetched brands. The first match's sample image loads through
     * Glide into the sample view; a brand missing from the list hides the sample area.
     */
    private void showSamplePhotoForScanResult() {
        if(mBrandList != null) {
            List<CountryBrandItem> sampleBrandItem = Stream.of(mBrandList)
                    .filter(brand -> mBrandType.equals(brand.getBrandId()))
                    .distinct()
                    .collect(Collectors.toList());

            if(sampleBrandItem.size() > 0) {
                CountryBrandItem supportBrand = sampleBrandItem.get(0);
                GlideApp.with(this).load(supportBrand.getSamplePath()).into(mSamplePhoto);
                mSamplePhoto.setVisibility(View.VISIBLE);
                mTvSampleTitle.setVisibility(View.VISIBLE);
            } else {
                mSamplePhoto.setVisibility(View.GONE);
                mTvSampleTitle.setVisibility(View.GONE);
            }
        }
    }

    private void showSamplePhotoforSelectedBrand(CountryBrandItem selectedItem) {
        // Shows the sample only when the selected brand has a non-empty sample path; otherwise the
        // sample title and image are hidden.
        if(!"".equals(selectedItem.getSamplePath()) && selectedItem.getSamplePath() != null) {
            GlideApp.with(this).load(selectedItem.getSamplePath()).into(mSamplePhoto);
            mSamplePhoto.setVisibility(View.VISIBLE);
            mTvSampleTitle.setVisibility(View.VISIBLE);
        } else {
            mSamplePhoto.setVisibility(View.GONE);
            mTvSampleTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Names the two photo slots that camera and gallery results can fill.
     */
    public enum ImageType {
        PRODUCT_STICKER,
        PRODUCT_APPEARANCE
    }

    /**
     * Holds the activity only weakly and ignores messages once it has been collected; the work
     * itself calls the enclosing activity's methods.
     */
    private class ScanBarcodeActivityHandler extends Handler {
        private WeakReference<ScanBarcodeActivity> mActivity;

        public ScanBarcodeActivityHandler(ScanBarcodeActivity activity) {
            this.mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (isActivityAlive()) {
                switch (msg.what) {
                    case MSG_VALID:
                        uploadSn();
                        break;
                    case MSG_UPLOAD_NEXT:
                        if (mBrandType.equals("ASUS")) {
                            // ImageItemList.size() is the index of the next URI; for example,
                            // after one upload it is 1, which picks the appearance photo.
                            imageUpload(mUriList.get(ImageItemList.size()), "ASN");
                        } else {
                            imageUpload(mUriList.get(ImageItemList.size()), "VSN");
                        }
                        break;
                }
            }
        }

        /**
         * Reports whether the weak reference still points to an activity that is neither
         * finishing nor destroyed.
         */
        private boolean isActivityAlive() {
            ScanBarcodeActivity activity = mActivity.get();
            return activity != null && !activity.isFinishing() && !activity.isDestroyed();
        }
    }
}
