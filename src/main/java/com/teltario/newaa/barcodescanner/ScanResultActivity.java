/*
 * Runs the screen where a device's IMEI or serial number is entered, or passed in from a scan, and
 * saved, along with an optional buyer profile. The save menu item checks the number, warns about
 * profile fields still blank, then shows a loading dialog while ScanResultFetcher fetches product
 * records. The fetched list returns through onFetchDataFinish. saveData then checks the number
 * against that list, writes the sale record with time and GPS, stores a BuyingProfile through
 * greenDAO and starts the serial upload. The profile choices live in fields that onClick and
 * onFocusChange update and that saveData reads only at save time.
 */
package com.teltario.newaa.barcodescanner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.teltario.newaa.IChannelApp;
import com.teltario.newaa.R;
import com.teltario.newaa.greendao.gen.BuyingProfileDao;
import com.teltario.newaa.greendao.gen.DaoSession;
import com.teltario.newaa.greendao.gen.entity.BuyingProfile;
import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.salesrecord.Product;
import com.teltario.newaa.util.UiUtil;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.view.IchannelLoadingDialog;
import com.teltario.newaa.view.RoundedCornerTextView;
import com.teltario.newaa.webservice.UploadDbController;
import com.teltario.newaa.webservice.ctrl.SnUploadCtrl;
import com.teltario.newaa.webservice.database.DataBaseHelper;
import com.teltario.newaa.webservice.database.DataSdkHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ScanResultActivity extends AppCompatActivity implements View.OnFocusChangeListener,
        View.OnClickListener, ScanResultFetcher.ScanResultFetcherCallback<List<Product>> {

    /**
     * mIMEI and mSeriesNumber exclude each other: EditTextWatcher disables whichever one is empty
     * while the other has text, so only one identifier is saved.
     */
    private EditText mIMEI;
    private EditText mSeriesNumber;
    /**
     * The check number is enabled only while the serial field has text, and it is cleared whenever
     * both identifier fields become empty.
     */
    private EditText mCheckNumber;
    /**
     * Captured once in onCreate. When it stays null, the saved record gets the coordinates "0" and
     * "0".
     */
    private Location mLocation = null;

    private static final int ASYNC_RESULT_FAILURE = 0;
    private static final int ASYNC_RESULT_SUCCESS = 1;

    private InputMethodManager mKeyBoard;

    private EditText mFactorReason;
    private GPSTracker mGps;

    private DaoSession mDaoSession;
    private BuyingProfileDao mBuyingProfileDao;

    private UploadDbController mUploadCtrl;

    private static final int SEND_TO_DATASDK = 200;
    private RoundedCornerTextView mBuyerGender1, mBuyerGender2;
    private RoundedCornerTextView mBuyerAge1, mBuyerAge2, mBuyerAge3, mBuyerAge4, mBuyerAge5, mBuyerAge6;
    /**
     * -1 means no buyer gender is chosen; 1 or 2 is the chosen button. onClick uses the value
     * minus one as an index into mBuyerGenderList.
     */
    private int mBuyerGender = -1;
    /**
     * -1 means no age group is chosen; 1 to 6 is the chosen button, indexed as value minus one in
     * mBuyerAgeList, so mBuyerAge 4 means mBuyerAge4 at index 3.
     */
    private int mBuyerAge = -1;
    private int mPurpose = -1;
    private int mReceiverGender = -1;
    private int mReceiverAge = -1;
    /**
     * Filled from the reason field only inside saveData, right before the profile is stored.
     */
    private String mPurchaseOtherReason = null;
    /**
     * Purchase factor numbers 1 to 13 in the order they were tapped, each held at most once. They
     * are joined with commas when saved, so taps on factors 3, 1 and 10 store "3,1,10".
     */
    private List<Integer> mPurchaseIntention = new ArrayList<Integer>();
    /**
     * The view lists are filled in initCustomerProfile. Their order must match the numeric values,
     * because onClick reaches a button through get(value - 1).
     */
    private List<RoundedCornerTextView> mBuyerGenderList = new ArrayList<RoundedCornerTextView>();
    private List<RoundedCornerTextView> mBuyerAgeList = new ArrayList<RoundedCornerTextView>();
    private List<RoundedCornerTextView> mPurposeList = new ArrayList<RoundedCornerTextView>();
    private List<RoundedCornerTextView> mReceiverGenderList = new ArrayList<RoundedCornerTextView>();
    private List<RoundedCornerTextView> mReceiverAgeList = new ArrayList<RoundedCornerTextView>();
    private List<RoundedCornerTextView> mFactorList = new ArrayList<RoundedCornerTextView>();
    private RoundedCornerTextView mFactor1, mFactor2, mFactor3, mFactor4, mFactor5, mFactor6, mFactor7;
    private RoundedCornerTextView mFactor8, mFactor9, mFactor10, mFactor11, mFactor12, mFactor13;
    /**
     * Info media numbers 1 to 12 in tap order, stored comma-joined like mPurchaseIntention.
     */
    private List<Integer> mProductInfoMediaValues = new ArrayList<Integer>();
    private List<RoundedCornerTextView> mProductInfoMediaViews = new ArrayList<RoundedCornerTextView>();
    private RoundedCornerTextView mProductInfoMedia1, mProductInfoMedia2, mProductInfoMedia3, mProductInfoMedia4;
    private RoundedCornerTextView mProductInfoMedia5, mProductInfoMedia6, mProductInfoMedia7, mProductInfoMedia8;
    private RoundedCornerTextView mProductInfoMedia9, mProductInfoMedia10, mProductInfoMedia11, mProductInfoMedia12;

    ScanResultFetcher mFetcher;
    /**
     * Set by fetchAndSyncProductList before the fetch. getDuplicatedFromSalesRecord may replace it
     * with the serial number of a matching product.
     */
    String imeiOrSn = null;
    /**
     * Assigned in onFetchDataFinish and read by getDuplicatedFromSalesRecord during saveData.
     */
    List<Product> mProductList = null;
    private static final int GENERATE_FILES_MSG = 999;
    /**
     * Shown by save() and dismissed only in onFetchDataFinish, so the fetch callback is the only
     * path that closes it.
     */
    IchannelLoadingDialog loadingDlg;

    private LinearLayout mCustomerProfile;

    /**
     * Binds the identifier fields, toolbar and profile buttons, fills the fields from the
     * launching intent, and reads the GPS location once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_result);

        mIMEI = (EditText) findViewById(R.id.imei);
        // The watchers are attached before init() puts intent extras into the fields, so those
        // setText calls already run the enable/disable rules.
        mIMEI.addTextChangedListener(new EditTextWatcher(mIMEI));

        mSeriesNumber = (EditText) findViewById(R.id.sn);
        mSeriesNumber.addTextChangedListener(new EditTextWatcher(mSeriesNumber));

        mCheckNumber = (EditText) findViewById(R.id.cn);
        // The check number starts disabled and is enabled by the serial field's watcher once that
        // field holds text.
        mCheckNumber.setEnabled(false);

        mKeyBoard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        mCustomerProfile = (LinearLayout) findViewById(R.id.customer_profile_content);
        mCustomerProfile.setOnClickListener(this);

        loadingDlg = new IchannelLoadingDialog(this);

        setupToolbar();
        // init() must run after both watchers are in place and the check number is found, because
        // it relies on mCheckNumber.isEnabled() being updated by the serial watcher.
        init();

        boolean enableProfile = isCustomerProfileEnable();
        if (enableProfile) {
            mCustomerProfile.setVisibility(View.VISIBLE);
            initCustomerProfile();
        } else {
            mCustomerProfile.setVisibility(View.GONE);
        }

        // The location is read only here. A record saved much later still carries the position
        // from when the screen opened.
        mGps = new GPSTracker(this);
        mLocation = mGps.getLocation();
        mUploadCtrl = new UploadDbController(this);
    }

    /**
     * Calls Util.setAutomaticTime and refreshes the network warning on every return to the screen,
     * so a connection change while the screen was away shows up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Util.setAutomaticTime(this);
        updateGlobalWarning();
    }

    /**
     * Hides the warning bar when a network is connected; otherwise shows it with the no-network
     * message.
     */
    private void updateGlobalWarning() {
        if (Util.isNetworkConnected(this)) {
            Util.toggleView(findViewById(R.id.network_warning), false);
        } else {
            Util.toggleView(findViewById(R.id.network_warning), true);
            TextView textView = (TextView) findViewById(R.id.global_warning_text);
            textView.setText(R.string.no_network_err);
        }
    }

    /**
     * Applies fullscreen mode and installs the toolbar as the action bar. Its up arrow arrives as
     * android.R.id.home in onOptionsItemSelected, which closes the screen.
     */
    public void setupToolbar() {
        UiUtil.setFullscreenMode(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Binds every profile button, registers this activity as its click listener and records it in
     * the list for its group.
     */
    private void initCustomerProfile() {

        // The lists are cleared first so a second call does not append duplicate views or keep old
        // selections, which would shift the get(value - 1) lookups.
        mBuyerGenderList.clear();
        mBuyerAgeList.clear();
        mPurposeList.clear();
        mReceiverGenderList.clear();
        mReceiverAgeList.clear();
        mPurchaseIntention.clear();
        mFactorList.clear();
        mProductInfoMediaValues.clear();
        mProductInfoMediaViews.clear();


        // Buttons are added in numeric order: the view for value n sits at index n - 1, and
        // onClick and onFocusChange depend on this.
        mBuyerGender1 = (RoundedCornerTextView) findViewById(R.id.buyer_gender_1);
        mBuyerGender1.setOnClickListener(this);
        mBuyerGenderList.add(mBuyerGender1);
        mBuyerGender2 = (RoundedCornerTextView) findViewById(R.id.buyer_gender_2);
        mBuyerGender2.setOnClickListener(this);
        mBuyerGenderList.add(mBuyerGender2);

        mBuyerAge1 = (RoundedCornerTextView) findViewById(R.id.buyer_age_1);
        mBuyerAge1.setOnClickListener(this);
        mBuyerAgeList.add(mBuyerAge1);
        mBuyerAge2 = (RoundedCornerTextView) findViewById(R.id.buyer_age_2);
        mBuyerAge2.setOnClickListener(this);
        mBuyerAgeList.add(mBuyerAge2);
        mBuyerAge3 = (RoundedCornerTextView) findViewById(R.id.buyer_age_3);
        mBuyerAge3.setOnClickListener(this);
        mBuyerAgeList.add(mBuyerAge3);
        mBuyerAge4 = (RoundedCornerTextView) findViewById(R.id.buyer_age_4);
        mBuyerAge4.setOnClickListener(this);
        mBuyerAgeList.add(mBuyerAge4);
        mBuyerAge5 = (RoundedCornerTextView) findViewById(R.id.buyer_age_5);
        mBuyerAge5.setOnClickListener(this);
        mBuyerAgeList.add(mBuyerAge5);
        mBuyerAge6 = (RoundedCornerTextView) findViewById(R.id.buyer_age_6);
        mBuyerAge6.setOnClickListener(this);
        mBuyerAgeList.add(mBuyerAge6);

        mFactor1 = (RoundedCornerTextView) findViewById(R.id.factor_1);
        mFactor1.setOnClickListener(this);
        mFactorList.add(mFactor1);
        mFactor2 = (RoundedCornerTextView) findViewById(R.id.factor_2);
        mFactor2.setOnClickListener(this);
        mFactorList.add(mFactor2);
        mFactor3 = (RoundedCornerTextView) findViewById(R.id.factor_3);
        mFactor3.setOnClickListener(this);
        mFactorList.add(mFactor3);
        mFactor4 = (RoundedCornerTextView) findViewById(R.id.factor_4);
        mFactor4.setOnClickListener(this);
        mFactorList.add(mFactor4);
        mFactor5 = (RoundedCornerTextView) findViewById(R.id.factor_5);
        mFactor5.setOnClickListener(this);
        mFactorList.add(mFactor5);
        mFactor6 = (RoundedCornerTextView) findViewById(R.id.factor_6);
        mFactor6.setOnClickListener(this);
        mFactorList.add(mFactor6);
        mFactor7 = (RoundedCornerTextView) findViewById(R.id.factor_7);
        mFactor7.setOnClickListener(this);
        mFactorList.add(mFactor7);
        mFactor8 = (RoundedCornerTextView) findViewById(R.id.factor_8);
        mFactor8.setOnClickListener(this);
        mFactorList.add(mFactor8);
        mFactor9 = (RoundedCornerTextView) findViewById(R.id.factor_9);
        mFactor9.setOnClickListener(this);
        mFactorList.add(mFactor9);
        mFactor10 = (RoundedCornerTextView) findViewById(R.id.factor_10);
        mFactor10.setOnClickListener(this);
        mFactorList.add(mFactor10);
        mFactor11 = (RoundedCornerTextView) findViewById(R.id.factor_11);
        mFactor11.setOnClickListener(this);
        mFactorList.add(mFactor11);
        mFactor12 = (RoundedCornerTextView) findViewById(R.id.factor_12);
        mFactor12.setOnClickListener(this);
        mFactorList.add(mFactor12);
        mFactor13 = (RoundedCornerTextView) findViewById(R.id.factor_13);
        mFactor13.setOnClickListener(this);
        mFactorList.add(mFactor13);
        // Focusing the free-text reason field selects factor 10 through onFocusChange.
        mFactorReason = (EditText) findViewById(R.id.reason);
        mFactorReason.setOnFocusChangeListener(this);

        mProductInfoMedia1 = (RoundedCornerTextView) findViewById(R.id.ProductInfoMedia_1);
        mProductInfoMedia1.setOnClickListener(this);
        mProductInfoMediaViews.add(mProductInfoMedia1);
        mProductInfoMedia2 = (RoundedCornerTextView) findViewById(R.id.ProductInfoMedia_2);
        mProductInfoMedia2.setOnClickListener(this);
        mProductInfoMediaViews.add(mProductInfoMedia2);
        mProductInfoMedia3 = (RoundedCornerTextView) findViewById(R.id.ProductInfoMedia_3);
        mProductInfoMedia3.setOnClickListener(this);
        mProductInfoMediaViews.add(mProductInfoMedia3);
        mProductInfoMedia4 = (RoundedCornerTextView) findViewById(R.id.ProductInfoMedia_4);
        mProductInfoMedia4.setOnClickListener(this);
        mProductInfoMediaViews.add(mProductInfoMedia4);
        mProductInfoMedia5 = (RoundedCornerTextView) findViewById(R.id.ProductInfoMedia_5);
        mProductInfoMedia5.setOnClickListener(this);
        mProductInfoMediaViews.add(mProductInfoMedia5);
        mProductInfoMedia6 = (RoundedCornerTextView) findViewById(R.id.ProductInfoMedia_6);
        mProductInfoMedia6.setOnClickListener(this);
        mProductInfoMediaViews.add(mProductInfoMedia6);
        mProductInfoMedia7 = (RoundedCornerTextView) findViewById(R.id.ProductInfoMedia_7);
        mProductInfoMedia7.setOnClickListener(this);
        mProductInfoMediaViews.add(mProductInfoMedia7);
        mProductInfoMedia8 = (RoundedCornerTextView) findViewById(R.id.ProductInfoMedia_8);
        mProductInfoMedia8.setOnClickListener(this);
        mProductInfoMediaViews.add(mProductInfoMedia8);
        mProductInfoMedia9 = (RoundedCornerTextView) findViewById(R.id.ProductInfoMedia_9);
        mProductInfoMedia9.setOnClickListener(this);
        mProductInfoMediaViews.add(mProductInfoMedia9);
        mProductInfoMedia10 = (RoundedCornerTextView) findViewById(R.id.ProductInfoMedia_10);
        mProductInfoMedia10.setOnClickListener(this);
        mProductInfoMediaViews.add(mProductInfoMedia10);
        mProductInfoMedia11 = (RoundedCornerTextView) findViewById(R.id.ProductInfoMedia_11);
        mProductInfoMedia11.setOnClickListener(this);
        mProductInfoMediaViews.add(mProductInfoMedia11);
        mProductInfoMedia12 = (RoundedCornerTextView) findViewById(R.id.ProductInfoMedia_12);
        mProductInfoMedia12.setOnClickListener(this);
        mProductInfoMediaViews.add(mProductInfoMedia12);

    }

    /**
     * Inflates the menu that holds the save item handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_scan_result, menu);
        return true;
    }

    /**
     * Up navigation finishes the screen. Save runs only after isDataValid passes and goes through
     * the profile check while isCustomerProfileEnable returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.save) {
            // When validation fails, isDataValid has already set an error on the offending field,
            // or on neither field when both are empty, and nothing is saved.
            if (isDataValid() == true) {
                if (isCustomerProfileEnable()){
                    saveWithCustomerProfile();
                } else {
                    save();
                }
            }

            // The event counts as handled even when validation failed, so the save item is never
            // passed on to the superclass.
            return true;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fills the identifier fields from the intent extras "IMEI" or "SeriesNumber" and moves the
     * cursor to the end of the text.
     */
    private void init() {

        if (getIntent() != null) {
            String imei = getIntent().getStringExtra("IMEI");
            String sn = getIntent().getStringExtra("SeriesNumber");
            // IMEI wins when both extras are present. The serial extra is then ignored, and the
            // IMEI watcher disables the serial and check number fields.
            if(imei!=null){
                mIMEI.setText(imei);
                mIMEI.setSelection(imei.length());
            }else if(sn!=null){
                mSeriesNumber.setText(sn);
                mSeriesNumber.setSelection(sn.length());
            }

            // Focus moves to the check number only when a serial came in and the serial watcher
            // has enabled the field. With an IMEI present the field stays disabled, so this does
            // nothing.
            if (mCheckNumber.isEnabled() && sn != null) {
                mCheckNumber.requestFocus();
            }
        }
    }

    /**
     * Returns true only for a 15-character IMEI or, when the IMEI field is empty, a serial that
     * Util.isValidSerialNo accepts. With both fields empty it returns false without showing any
     * error.
     */
    private boolean isDataValid() {

        if (mIMEI.length() > 0) {

            // Only the length is checked: "12345678901234" with 14 characters fails, while any 15
            // characters pass.
            if (mIMEI.length() != 15) {
                mIMEI.setError("Invalid input");
                return false;
            }
            else {
                return true;
            }
        } else if (mSeriesNumber.length() > 0) {
            if (Util.isValidSerialNo(mSeriesNumber.getText().toString()) == false) {
                mSeriesNumber.setError("Invalid input");
                return false;
            }
            return true;
        }

        return false;
    }

    /**
     * Saves the scanned identifier as a sale record unless the fetched product list marks it as a
     * duplicate. It then stores the buyer profile when the record was added and any profile choice
     * was made, and it starts the serial upload in every case.
     */
    private void saveData(){

        DataBaseHelper database = DataBaseHelper.getDb(this);

        DataSdkHelper.getDb(this);

        // getDate formats in the device's own time zone, while getTwTime below always uses
        // GMT+08:00. Both strings go into the record.
        String date = getDate();
        String latitude = "0";
        String longitude = "0";
        if (mLocation != null) {
            latitude = String.valueOf(mLocation.getLatitude());
            longitude = String.valueOf(mLocation.getLongitude());
        }

        // This local imeiOrSn shadows the field. The value written to the database comes from the
        // text fields, not from any serial substitution made in getDuplicatedFromSalesRecord.
        String imeiOrSn = null;
        String imei = "";
        String sn = "";
        // Passed to database.add as the string "510".
        int isScanCode = 510;
        int result;
        int isEmpty = 1;
        String checkNo = null;
        String uniqueId = "";

        // 1 marks an IMEI record, 2 a serial record. Serials, like check numbers, are stored
        // upper-cased.
        int type = 1;
        if (mIMEI.length() > 0) {
            imeiOrSn = mIMEI.getText().toString();
            imei = imeiOrSn;
            type = 1;
        } else if (mSeriesNumber.length() > 0) {
            imeiOrSn = mSeriesNumber.getText().toString().toUpperCase();
            sn = imeiOrSn;
            type = 2;
        }


        // check number
        String cn = "";

        // checkNo becomes the upper-cased text, which may be empty, and database.add receives it
        // as is. cn stays "" unless the text is non-empty, and only cn goes into the profile.
        if (mCheckNumber.getText() != null) {
            checkNo = mCheckNumber.getText().toString().toUpperCase();
            if (checkNo.length() > 0) {
                cn = checkNo;
            }
        }

        // A duplicate sets result code 100 and result 0, so no sale record and no profile are
        // written.
        if (getDuplicatedFromSalesRecord() == true) {
            setResult(100);
            result = 0;
        } else {
            // The same transaction id is given to the sale record and to the profile's
            // productTxId, which links the two rows.
            uniqueId = Util.getTxId();

            long ret = database.add(imeiOrSn, checkNo, null, null, date, null, -1, getTwTime(), uniqueId, isScanCode + "", type, latitude, longitude);

            // A return of -2 from database.add counts as not added: code 100, and no profile is
            // written. Any other return gives code 101 and result 1.
            if (ret == -2) {
                setResult(100);
                result = 0;
            } else {
                setResult(101);
                result = 1;
            }
        }

        // Any one of buyer gender, buyer age, info media or purchase factors is enough for the
        // profile to count as not empty. A typed reason alone does not count.
        if (mBuyerGender != -1 || mBuyerAge != -1 || mProductInfoMediaValues.size() != 0 || mPurchaseIntention.size() != 0) {
            isEmpty = 0;
        }

        // The instance is not kept. Only its construction comes before the static
        // Preference.getLoginId() read below.
        new Preference(this);

        // The profile is stored only after a successful record insert and with at least one
        // profile choice. The reason text is read from its field here, at save time.
        if (result != 0 && isCustomerProfileEnable() && (isEmpty == 0)) {

            /* Save Buying Profile to DB*/
            mPurchaseOtherReason = mFactorReason.getText().toString();
            mDaoSession = ((IChannelApp) getApplication()).getDaoSession();
            mBuyingProfileDao = mDaoSession.getBuyingProfileDao();

            BuyingProfile profile = new BuyingProfile();

            profile.setPromoterAccount(Preference.getLoginId());
            profile.setProductTxId(uniqueId);
            profile.setImei(imei);
            profile.setSerialNo(sn);
            profile.setCheckNo(cn);
            profile.setBuyerGender(mBuyerGender);
            profile.setBuyerAge(mBuyerAge);
            // TextUtils.join turns the lists into comma-separated strings in tap order; an empty
            // list gives an empty string.
            profile.setProductInfoMedias(TextUtils.join(",",mProductInfoMediaValues));
            profile.setPurchaseIntentions(TextUtils.join(",",mPurchaseIntention));
            profile.setPurchaseOtherReason(mPurchaseOtherReason);
            profile.setLatitude(latitude);
            profile.setLongitude(longitude);

            mBuyingProfileDao.insert(profile);
        }

        // Runs after both inserts, whether or not a record was added.
        SnUploadCtrl snCtrl = new SnUploadCtrl(this);
        snCtrl.uploadLastSnRecord();


    }


    /**
     * Blocks the screen with a non-cancelable loading dialog, then starts the product fetch.
     * onFetchDataFinish must run for the dialog to go away.
     */
    private void save() {

        loadingDlg.setCanceledOnTouchOutside(false);
        loadingDlg.setCancelable(false);
        loadingDlg.show();

        fetchAndSyncProductList();
    }

    /**
     * Stores the identifier that the duplicate check will compare against. The serial is
     * upper-cased so it matches the form saveData writes.
     */
    private  void fetchAndSyncProductList(){
        // get this device sn/imei whether be updated or being updating from cloud

        if (mIMEI.length() > 0) {
            imeiOrSn = mIMEI.getText().toString();

        } else if (mSeriesNumber.length() > 0) {
            imeiOrSn = mSeriesNumber.getText().toString().toUpperCase();

        }

        // This activity is passed both as context and as the callback, so the fetched list comes
        // back through onFetchDataFinish.
        mFetcher = new ScanResultFetcher(this, this);
        mFetcher.fetchData();

    }

    /**
     * Runs when the fetcher finishes. A null result dismisses the loading dialog and keeps the
     * screen open. Any non-null list, even an empty one, saves the data and closes the activity.
     */
    @Override  /* use imei/sn found salesrecord whether duplicated */
    public void onFetchDataFinish(List<Product> result) {
        if (result != null){
            mProductList = result;
            // mProductList must be set before saveData, because the duplicate check inside it
            // reads that list.
            saveData();
            loadingDlg.dismiss();
            finish();
        } else {
            loadingDlg.dismiss();
        }

    }

    /**
     * Returns true when at least five fetched products carry the identifier. When a product's IMEI
     * equals the entered value and it has a non-empty serial, the identifier is switched to that
     * serial first, so counting then happens by serial.
     */
    private boolean getDuplicatedFromSalesRecord(){
        if(mProductList!=null&&mProductList.size()>0){
            for (Product product: mProductList ) {
                // The comparison uses the current imeiOrSn. After a switch to a serial, later
                // products are compared by IMEI against that serial, and the last replacing match
                // decides the final value.
                if(imeiOrSn.equals(product.getImei())){
                    if(!"".equals(product.getSn())&&product.getSn()!=null){
                        imeiOrSn = product.getSn();
                    }
                }
            }
        }

        // Counts products whose IMEI or serial equals the possibly replaced identifier. For an
        // IMEI that maps to serial S1, the count covers every product carrying S1 as IMEI or
        // serial.
        List<Product> match = Stream.of(mProductList)
                .filter(p -> imeiOrSn.equals(p.getImei())||imeiOrSn.equals(p.getSn()))
                .collect(Collectors.toList());

        // Four matches still allow saving; the fifth makes it a duplicate.
        if(match.size() < 5)return false;
        return true;

    }

    /**
     * Lists each blank required profile item as a bullet line. With none blank it saves at once.
     * Otherwise it shows a non-cancelable dialog whose send button saves anyway and whose cancel
     * button returns to editing.
     */
    private void saveWithCustomerProfile() {
        String requiredData = "";
        if (mBuyerGender == -1) {
            requiredData += "●      " + getString(R.string.buyer_gender) + "\r\n";
        }

        if (mBuyerAge == -1) {
            requiredData += "●      " + getString(R.string.buyer_age) + "\r\n";
        }

        if (mProductInfoMediaValues.size() == 0) {
            requiredData += "●      " + getString(R.string.product_info_media) + "\r\n";
        }

        if (mPurchaseIntention.size() == 0) {
            requiredData += "●      " + getString(R.string.purchase_factors) + "\r\n";
        }

        // Example: with gender and info media chosen but age and factors blank, two bullet lines
        // appear, and the dialog is shown instead of saving.
        if (requiredData.equals("")) {
            save();
        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.dialog_customer_profile_attention,null);

            TextView warningMeg = (TextView) layout.findViewById(R.id.required_data);
            warningMeg.setText(requiredData);

            builder.setView(layout);

            builder.setTitle(getString(R.string.dlg_logout_title));

            builder.setCancelable(false);
            // Sending despite blanks still goes through save(). Whether a profile is stored then
            // depends on the emptiness check in saveData.
            builder.setPositiveButton(getResources().getString(R.string.send), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    save();
                }
            });

            builder.setNegativeButton(getResources().getString(R.string.cancel_button) , new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            builder.show();
        }

    }

    /**
     * Current device time as "yyyy/MM/dd HH:mm:ss" in the default time zone, with English digits
     * and symbols whatever the device locale.
     */
    private String getDate() {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", java.util.Locale.ENGLISH);
        String strCurrentDate = dateFormat.format(new java.util.Date(System.currentTimeMillis()));
        return strCurrentDate;
    }

    /**
     * Same format as getDate, but fixed to GMT+08:00, so the result does not depend on the
     * device's time zone setting.
     */
    private String getTwTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", java.util.Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        String strCurrentDate = dateFormat.format(new Date(System.currentTimeMillis()));
        return strCurrentDate;
    }

    /**
     * When the reason field gains focus, marks factor 10, at index 9, as selected and adds 10 to
     * mPurchaseIntention if it is not already there. Losing focus changes nothing.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        switch (v.getId()) {
            case R.id.reason:
                if (hasFocus) {
                    // The contains check keeps 10 from being added twice after the factor 10
                    // button was already tapped or the field was focused before.
                    mFactorList.get(9).setBackgroundColor(true);
                    if (!mPurchaseIntention.contains(10))
                        mPurchaseIntention.add(10);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Watches one identifier field and applies the exclusion rules whenever its text changes,
     * including text set by code in init().
     */
    public class EditTextWatcher implements TextWatcher {
        private EditText mView;

        public EditTextWatcher(EditText et) {
            mView = et;
        }

        public EditText getView() {
            return mView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * The field that has text disables the other identifier field. Only the serial field
         * enables the check number. Clearing either field re-enables both identifiers and disables
         * and clears the check number.
         */
        @Override
        public void afterTextChanged(Editable s) {
            //disable another editText
            if (s.length() > 0) {
                if (mView == mIMEI) {
                    mSeriesNumber.setEnabled(false);
                    mCheckNumber.setEnabled(false);
                } else if (mView == mSeriesNumber) {
                    mIMEI.setEnabled(false);
                    mCheckNumber.setEnabled(true);
                }
            } else {        //  recover editText
                // Reached whenever the watched field becomes empty. The other field is disabled at
                // that point, so both are empty, and all inputs return to the starting state.
                mIMEI.setEnabled(true);
                mSeriesNumber.setEnabled(true);
                mCheckNumber.setEnabled(false);
                mCheckNumber.setText(null);
            }
        }
    }

    /**
     * Returns true, so onCreate shows and binds the profile section and saving goes through
     * saveWithCustomerProfile.
     */
    private boolean isCustomerProfileEnable() {
        return true;
    }

    /**
     * Hides the soft keyboard before handling any tap; the window's token serves also when no view
     * has the focus, as in touch mode before a field is tapped.
     */
    @Override
    public void onClick(View v) {
        mKeyBoard.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        // Views with no case here, such as the customer profile container, only get the keyboard
        // hidden.
        switch (v.getId()) {
            case R.id.buyer_age_1:
                // Age and gender are single choice: the previous button, at value minus one, is
                // turned off before the new one is set. Example: with age 3 chosen, tapping age 5
                // clears index 2 and sets mBuyerAge to 5.
                if (mBuyerAge != -1) {
                    mBuyerAgeList.get(mBuyerAge - 1).setBackgroundColor(false);
                }
                mBuyerAge = 1;
                mBuyerAge1.setBackgroundColor(true);
                break;
            case R.id.buyer_age_2:
                if (mBuyerAge != -1) {
                    mBuyerAgeList.get(mBuyerAge - 1).setBackgroundColor(false);
                }
                mBuyerAge = 2;
                mBuyerAge2.setBackgroundColor(true);
                break;
            case R.id.buyer_age_3:
                if (mBuyerAge != -1) {
                    mBuyerAgeList.get(mBuyerAge - 1).setBackgroundColor(false);
                }
                mBuyerAge = 3;
                mBuyerAge3.setBackgroundColor(true);
                break;
            case R.id.buyer_age_4:
                if (mBuyerAge != -1) {
                    mBuyerAgeList.get(mBuyerAge - 1).setBackgroundColor(false);
                }
                mBuyerAge = 4;
                mBuyerAge4.setBackgroundColor(true);
                break;
            case R.id.buyer_age_5:
                if (mBuyerAge != -1) {
                    mBuyerAgeList.get(mBuyerAge - 1).setBackgroundColor(false);
                }
                mBuyerAge = 5;
                mBuyerAge5.setBackgroundColor(true);
                break;
            case R.id.buyer_age_6:
                if (mBuyerAge != -1) {
                    mBuyerAgeList.get(mBuyerAge - 1).setBackgroundColor(false);
                }
                mBuyerAge = 6;
                mBuyerAge6.setBackgroundColor(true);
                break;
            // Same single-choice rule for gender, with values 1 and 2 at indices 0 and 1.
            case R.id.buyer_gender_1:
                if (mBuyerGender != -1) {
                    mBuyerGenderList.get(mBuyerGender - 1).setBackgroundColor(false);
                }
                mBuyerGender = 1;
                mBuyerGender1.setBackgroundColor(true);
                break;
            case R.id.buyer_gender_2:
                if (mBuyerGender != -1) {
                    mBuyerGenderList.get(mBuyerGender - 1).setBackgroundColor(false);
                }
                mBuyerGender = 2;
                mBuyerGender2.setBackgroundColor(true);
                break;
            // Factors are multi-select toggles. isSelected() on the view decides whether this tap
            // removes or adds the factor number, which is always index plus one.
            case R.id.factor_1:
                if (mFactorList.get(0).isSelected()) {
                    mFactorList.get(0).setBackgroundColor(false);
                    // Integer.valueOf makes remove take away the element 1 by value. remove(1)
                    // with an int would remove whatever sits at position 1.
                    mPurchaseIntention.remove(Integer.valueOf(1));
                } else {
                    mFactorList.get(0).setBackgroundColor(true);
                    mPurchaseIntention.add(1);
                }
                break;
            case R.id.factor_2:
                if (mFactorList.get(1).isSelected()) {
                    mFactorList.get(1).setBackgroundColor(false);
                    mPurchaseIntention.remove(Integer.valueOf(2));
                } else {
                    mFactorList.get(1).setBackgroundColor(true);
                    mPurchaseIntention.add(2);
                }
                break;
            case R.id.factor_3:
                if (mFactorList.get(2).isSelected()) {
                    mFactorList.get(2).setBackgroundColor(false);
                    mPurchaseIntention.remove(Integer.valueOf(3));
                } else {
                    mFactorList.get(2).setBackgroundColor(true);
                    mPurchaseIntention.add(3);
                }
                break;
            case R.id.factor_4:
                if (mFactorList.get(3).isSelected()) {
                    mFactorList.get(3).setBackgroundColor(false);
                    mPurchaseIntention.remove(Integer.valueOf(4));
                } else {
                    mFactorList.get(3).setBackgroundColor(true);
                    mPurchaseIntention.add(4);
                }
                break;
            case R.id.factor_5:
                if (mFactorList.get(4).isSelected()) {
                    mFactorList.get(4).setBackgroundColor(false);
                    mPurchaseIntention.remove(Integer.valueOf(5));
                } else {
                    mFactorList.get(4).setBackgroundColor(true);
                    mPurchaseIntention.add(5);
                }
                break;
            case R.id.factor_6:
                if (mFactorList.get(5).isSelected()) {
                    mFactorList.get(5).setBackgroundColor(false);
                    mPurchaseIntention.remove(Integer.valueOf(6));
                } else {
                    mFactorList.get(5).setBackgroundColor(true);
                    mPurchaseIntention.add(6);
                }
                break;
            case R.id.factor_7:
                if (mFactorList.get(6).isSelected()) {
                    mFactorList.get(6).setBackgroundColor(false);
                    mPurchaseIntention.remove(Integer.valueOf(7));
                } else {
                    mFactorList.get(6).setBackgroundColor(true);
                    mPurchaseIntention.add(7);
                }
                break;
            case R.id.factor_8:
                if (mFactorList.get(7).isSelected()) {
                    mFactorList.get(7).setBackgroundColor(false);
                    mPurchaseIntention.remove(Integer.valueOf(8));
                } else {
                    mFactorList.get(7).setBackgroundColor(true);
                    mPurchaseIntention.add(8);
                }
                break;
            case R.id.factor_9:
                if (mFactorList.get(8).isSelected()) {
                    mFactorList.get(8).setBackgroundColor(false);
                    mPurchaseIntention.remove(Integer.valueOf(9));
                } else {
                    mFactorList.get(8).setBackgroundColor(true);
                    mPurchaseIntention.add(9);
                }
                break;
            // Factor 10 may already be on from focusing the reason field. A tap then finds it
            // selected and removes 10 again.
            case R.id.factor_10:
                if (mFactorList.get(9).isSelected()) {
                    mFactorList.get(9).setBackgroundColor(false);
                    mPurchaseIntention.remove(Integer.valueOf(10));
                } else {
                    mFactorList.get(9).setBackgroundColor(true);
                    mPurchaseIntention.add(10);
                }
                break;
            case R.id.factor_11:
                if (mFactorList.get(10).isSelected()) {
                    mFactorList.get(10).setBackgroundColor(false);
                    mPurchaseIntention.remove(Integer.valueOf(11));
                } else {
                    mFactorList.get(10).setBackgroundColor(true);
                    mPurchaseIntention.add(11);
                }
                break;
            case R.id.factor_12:
                if (mFactorList.get(11).isSelected()) {
                    mFactorList.get(11).setBackgroundColor(false);
                    mPurchaseIntention.remove(Integer.valueOf(12));
                } else {
                    mFactorList.get(11).setBackgroundColor(true);
                    mPurchaseIntention.add(12);
                }
                break;
            case R.id.factor_13:
                if (mFactorList.get(12).isSelected()) {
                    mFactorList.get(12).setBackgroundColor(false);
                    mPurchaseIntention.remove(Integer.valueOf(13));
                } else {
                    mFactorList.get(12).setBackgroundColor(true);
                    mPurchaseIntention.add(13);
                }
                break;
            // Info media buttons toggle in the same way, keeping values 1 to 12 in
            // mProductInfoMediaValues with each value equal to index plus one.
            case R.id.ProductInfoMedia_1:
                if (mProductInfoMediaViews.get(0).isSelected()) {
                    mProductInfoMediaViews.get(0).setBackgroundColor(false);
                    mProductInfoMediaValues.remove(Integer.valueOf(1));
                } else {
                    mProductInfoMediaViews.get(0).setBackgroundColor(true);
                    mProductInfoMediaValues.add(1);
                }
                break;
            case R.id.ProductInfoMedia_2:
                if (mProductInfoMediaViews.get(1).isSelected()) {
                    mProductInfoMediaViews.get(1).setBackgroundColor(false);
                    mProductInfoMediaValues.remove(Integer.valueOf(2));
                } else {
                    mProductInfoMediaViews.get(1).setBackgroundColor(true);
                    mProductInfoMediaValues.add(2);
                }
                break;
            case R.id.ProductInfoMedia_3:
                if (mProductInfoMediaViews.get(2).isSelected()) {
                    mProductInfoMediaViews.get(2).setBackgroundColor(false);
                    mProductInfoMediaValues.remove(Integer.valueOf(3));
                } else {
                    mProductInfoMediaViews.get(2).setBackgroundColor(true);
                    mProductInfoMediaValues.add(3);
                }
                break;
            case R.id.ProductInfoMedia_4:
                if (mProductInfoMediaViews.get(3).isSelected()) {
                    mProductInfoMediaViews.get(3).setBackgroundColor(false);
                    mProductInfoMediaValues.remove(Integer.valueOf(4));
                } else {
                    mProductInfoMediaViews.get(3).setBackgroundColor(true);
                    mProductInfoMediaValues.add(4);
                }
                break;
            case R.id.ProductInfoMedia_5:
                if (mProductInfoMediaViews.get(4).isSelected()) {
                    mProductInfoMediaViews.get(4).setBackgroundColor(false);
                    mProductInfoMediaValues.remove(Integer.valueOf(5));
                } else {
                    mProductInfoMediaViews.get(4).setBackgroundColor(true);
                    mProductInfoMediaValues.add(5);
                }
                break;
            case R.id.ProductInfoMedia_6:
                if (mProductInfoMediaViews.get(5).isSelected()) {
                    mProductInfoMediaViews.get(5).setBackgroundColor(false);
                    mProductInfoMediaValues.remove(Integer.valueOf(6));
                } else {
                    mProductInfoMediaViews.get(5).setBackgroundColor(true);
                    mProductInfoMediaValues.add(6);
                }
                break;
            case R.id.ProductInfoMedia_7:
                if (mProductInfoMediaViews.get(6).isSelected()) {
                    mProductInfoMediaViews.get(6).setBackgroundColor(false);
                    mProductInfoMediaValues.remove(Integer.valueOf(7));
                } else {
                    mProductInfoMediaViews.get(6).setBackgroundColor(true);
                    mProductInfoMediaValues.add(7);
                }
                break;
            case R.id.ProductInfoMedia_8:
                if (mProductInfoMediaViews.get(7).isSelected()) {
                    mProductInfoMediaViews.get(7).setBackgroundColor(false);
                    mProductInfoMediaValues.remove(Integer.valueOf(8));
                } else {
                    mProductInfoMediaViews.get(7).setBackgroundColor(true);
                    mProductInfoMediaValues.add(8);
                }
                break;
            case R.id.ProductInfoMedia_9:
                if (mProductInfoMediaViews.get(8).isSelected()) {
                    mProductInfoMediaViews.get(8).setBackgroundColor(false);
                    mProductInfoMediaValues.remove(Integer.valueOf(9));
                } else {
                    mProductInfoMediaViews.get(8).setBackgroundColor(true);
                    mProductInfoMediaValues.add(9);
                }
                break;
            case R.id.ProductInfoMedia_10:
                if (mProductInfoMediaViews.get(9).isSelected()) {
                    mProductInfoMediaViews.get(9).setBackgroundColor(false);
                    mProductInfoMediaValues.remove(Integer.valueOf(10));
                } else {
                    mProductInfoMediaViews.get(9).setBackgroundColor(true);
                    mProductInfoMediaValues.add(10);
                }
                break;
            case R.id.ProductInfoMedia_11:
                if (mProductInfoMediaViews.get(10).isSelected()) {
                    mProductInfoMediaViews.get(10).setBackgroundColor(false);
                    mProductInfoMediaValues.remove(Integer.valueOf(11));
                } else {
                    mProductInfoMediaViews.get(10).setBackgroundColor(true);
                    mProductInfoMediaValues.add(11);
                }
                break;
            case R.id.ProductInfoMedia_12:
                if (mProductInfoMediaViews.get(11).isSelected()) {
                    mProductInfoMediaViews.get(11).setBackgroundColor(false);
                    mProductInfoMediaValues.remove(Integer.valueOf(12));
                } else {
                    mProductInfoMediaViews.get(11).setBackgroundColor(true);
                    mProductInfoMediaValues.add(12);
                }
                break;
        }
    }
}
