/*
 * Collects the contact person's details for a company sign-up, merges them with the company data
 * and country passed from the previous screen, and submits the registration. Pressing Register
 * runs the annotation-driven validator. On success, the store photos from the intent are uploaded
 * one at a time, and each result is appended to imageItemList. The size of that list also serves
 * as the index of the next photo to upload. When every photo is done, or there are none, MSG_VALID
 * makes the handler call goToRegister. That method posts the RegisterItem on a worker thread and
 * reports the outcome back through handler messages, which the main thread shows as dialogs or
 * toasts. The terms and privacy links use custom schemes that are caught in the startActivity
 * override.
 */
package com.teltario.newaa.account;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.teltario.newaa.ErrorStateCodeException;
import com.teltario.newaa.R;
import com.teltario.newaa.account.adapter.DialogListAdapter;
import com.teltario.newaa.util.ImageUtil;
import com.teltario.newaa.util.TextViewUtil;
import com.teltario.newaa.util.UiUtil;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.util.validator.annotation.ByteLength;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.ImageUploader;
import com.teltario.newaa.webservice.api.register.CompanyRegisterApi;
import com.teltario.newaa.webservice.item.account.RegisterResponseItem;
import com.teltario.newaa.webservice.item.register.ImageItem;
import com.teltario.newaa.webservice.item.register.RegisterItem;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Checked;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Order;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

public class SignUpCompanyStep2Activity extends AppCompatActivity implements Validator.ValidationListener {

    //===== control ====

    private Toolbar mToolbar;
    @NotEmpty(messageResId = R.string.register_validate_not_empty)
    @ByteLength(max = 512)
    @Order(1)
    private TextInputEditText mEtFirstName;
    @NotEmpty(messageResId = R.string.register_validate_not_empty)
    @ByteLength(max = 512)
    @Order(2)
    private TextInputEditText mEtLastName;
    @Order(3)
    @Email(messageResId = R.string.register_validate_incorrect_format)
    @NotEmpty(messageResId = R.string.register_validate_not_empty)
    @ByteLength(max = 128)
    private TextInputEditText mEtEmail;
    /**
     * Both phone fields are only required to be non-empty; no format rule is applied to them.
     */
    @NotEmpty(messageResId = R.string.register_validate_not_empty)
    private TextInputEditText mEtMobileNumber;
    @NotEmpty(messageResId = R.string.register_validate_not_empty)
    private TextInputEditText mEtPhoneNumber;
    /**
     * This box is optional and is copied as-is into the user's owner flag.
     */
    private CheckBox mCbIsOwner;
    @Checked(messageResId = R.string.KEY_signup_must_agree_to_the_terms)
    private CheckBox mCbTermOfUse;
    @Checked(messageResId = R.string.KEY_signup_must_agree_to_the_terms)
    private CheckBox mCbPrivacyPolicy;
    /**
     * This box is sent as "Y" when ticked and "N" otherwise.
     */
    private CheckBox mCbEmailNotice;
    private Button mRegister;

    private ProgressDialog mProgressDialog;

    /**
     * Deserialized from the COMPANY_ITEM JSON extra in init and passed unchanged into the
     * RegisterItem.
     */
    private RegisterItem.CompanyItem mCompanyItem;
    /**
     * The country id is used three times: in the RegisterItem, in the UserItem, and to build the
     * terms and privacy notice URLs.
     */
    private String mCountryId;

    /**
     * These codes are what the background thread and the upload callbacks post to mHandler, and
     * handleMessage switches on them.
     */
    private static final int MSG_SUCCESS = 0;
    private static final int MSG_FAILED = 1;
    private static final int MSG_ERROR = 2;
    private static final int MSG_UNKNOWN_HOST = 3;
    private static final int MSG_VALID = 4;
    private static final int MSG_STATE_CODE_ERROR = 5;
    private static final int MSG_UPLOAD_NEXT = 6;

    private Handler mHandler;

    private Validator mValidator;

    /**
     * True while the store photo upload chain is running.
     */
    private boolean mUploading;

    /**
     * Written by the worker thread when the server answers with an error state code. It is read on
     * the main thread for MSG_STATE_CODE_ERROR, and because the message is posted after the
     * assignment, the handler sees the new value.
     */
    private static RegisterResponseItem registerResponse;

    /**
     * -1 means no social network has been chosen, and getUserItem then leaves the network number
     * unset.
     */
    private int mSelectedSocialSourceTypeIndex = -1;
    LinkedHashMap<Integer, String> mSocialSourceTypelinkedHashMap;
    private DialogListAdapter mSocialSourceTypeAdapter;

    private List<Uri> mUriList = new LinkedList<Uri>();
    private TextInputEditText mEtSocialSourceType;
    private TextInputEditText mEtSocialSourceName;
    /**
     * Upload results, kept in the same order as mUriList. Its size is the index of the next photo
     * to upload and also the prefix of that photo's temp file name.
     */
    private List<ImageItem> imageItemList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_company_step2);

        // findViews must come before init, because init wires the social-type field and reads
        // views directly.
        findViews();
        init();
        setupToolbar();
        setupTvLegalDesc();
        setupListeners();
    }

    /**
     * Opens the official notice pages for the "terms:" and "privacy:" links.
     */
    @Override
    public void startActivity(Intent intent) {
        // Linkify turns the matched phrases into URLs such as "terms:<phrase>". Tapping one fires
        // an ACTION_VIEW intent that lands here, and its scheme selects which notice page is
        // opened for the current country.
        if(TextUtils.equals(intent.getAction(), "android.intent.action.VIEW")) {
            switch (intent.getScheme()) {
                case "terms":
                    String temp = Util.getOfficalNoticeUrl(1, mCountryId);
                    super.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(temp)));
                    break;
                case "privacy":
                    String temp1 = Util.getOfficalNoticeUrl(2, mCountryId);
                    super.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(temp1)));
                    break;
                }
            } else {
                // Intents that are not VIEW intents pass through unchanged, for example the
                // explicit SignInActivity launch from the success dialog.
                super.startActivity(intent);
            }
        }

    private void init() {

        mProgressDialog = new ProgressDialog(this);

        // Registering this activity as the listener is what routes validate() results to
        // onValidationSucceeded and onValidationFailed.
        mValidator = new Validator(this);
        mValidator.setValidationListener(this);

        // The handler is created on the main thread, so messages posted from the worker thread or
        // from upload callbacks are handled on the UI thread.
        mHandler = new SignUpCompanyStep2ActivityHandler(this);

        Intent intent = getIntent();
        String companyJson = intent.getStringExtra("COMPANY_ITEM");
        // The previous screen is expected to supply this array. An empty array means registration
        // proceeds with no photo uploads.
        mUriList = getUriList(intent.getStringArrayExtra("STORE_PHOTO_URI"));

        mCompanyItem = new Gson().fromJson(companyJson, RegisterItem.CompanyItem.class);
        mCountryId = intent.getStringExtra("COUNTRY_ID");

        mEtSocialSourceType.setOnClickListener(this::onEtSocialSourceTypeClick);
        // Making the field non-focusable means a tap opens the selection dialog instead of the
        // keyboard, so the type can only come from the list.
        mEtSocialSourceType.setFocusable(false);

        // The index is reset together with the blank fields so that the shown text and the stored
        // selection always agree.
        mSelectedSocialSourceTypeIndex = -1;

        mEtSocialSourceType.setText("");
        mEtSocialSourceName.setText("");
        LinkedHashMap<Integer, String> dic = getSocialSourceTypeDic();
        mSocialSourceTypeAdapter = new DialogListAdapter(this, dic);
    }

    private void findViews() {
        mToolbar = findViewById(R.id.toolbar);
        mEtFirstName = findViewById(R.id.et_first_name);
        mEtLastName = findViewById(R.id.et_last_name);
        mEtEmail = findViewById(R.id.et_email);
        mEtMobileNumber = findViewById(R.id.et_mobile_number);
        mEtPhoneNumber = findViewById(R.id.et_phone_number);
        mEtSocialSourceType = findViewById(R.id.et_social_source_type);
        mEtSocialSourceName = findViewById(R.id.et_social_source_name);
        mCbIsOwner = findViewById(R.id.cb_is_owner);
        mCbTermOfUse = findViewById(R.id.cb_term_of_use);
        mCbPrivacyPolicy = findViewById(R.id.cb_privacy_policy);
        mCbEmailNotice = findViewById(R.id.cb_email_notice);
        mRegister = findViewById(R.id.register);
    }

    private void setupToolbar() {
        UiUtil.setFullscreenMode(this);

        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    private void setupTvLegalDesc() {
        // The localized link phrases are embedded into the checkbox texts, then matched back out
        // as regex patterns so that Linkify can turn exactly those phrases into links.
        String termsPolicy = getResources().getString(R.string.KEY_signup_terms_policy);
        String privacyPolicy = getResources().getString(R.string.KEY_signup_privacy_policy);
        String asus_terms = getResources().getString(R.string.KEY_signup_asus_terms_policy);
        String asus_privacy = getResources().getString(R.string.KEY_signup_asus_privacy_policy);

        mCbTermOfUse.setText(String.format(asus_terms, termsPolicy));
        // A LinkMovementMethod is needed for taps on the link spans to be delivered, rather than
        // only toggling the checkbox.
        mCbTermOfUse.setMovementMethod(LinkMovementMethod.getInstance());
        mCbPrivacyPolicy.setText(String.format(asus_privacy, privacyPolicy));
        mCbPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());

        Pattern p = Pattern.compile(termsPolicy);
        Linkify.addLinks(mCbTermOfUse, p, "terms:");
        Pattern p2 = Pattern.compile(privacyPolicy);
        Linkify.addLinks(mCbPrivacyPolicy, p2, "privacy:");
        // 把預設的link 顏色換掉
        mCbTermOfUse.setLinkTextColor(getResources().getColor(R.color.main_color));
        mCbPrivacyPolicy.setLinkTextColor(getResources().getColor(R.color.main_color));
        // 把底下的底線拿掉
        TextViewUtil.stripUnderlines(mCbTermOfUse);
        TextViewUtil.stripUnderlines(mCbPrivacyPolicy);
    }

    private void setupListeners() {
        mRegister.setOnClickListener(this::onBtnRegisterClick);
    }

    private void onBtnRegisterClick(View view) {
        // Validation runs synchronously on the UI thread, and the outcome arrives through the
        // listener callbacks set in init.
        mValidator.validate();
    }

    @Override
    public void onValidationSucceeded() {
        // The list is cleared so that a repeated press starts again from the first photo, since
        // index 0 equals the size of an empty list.
        if (mUploading) {
            return;
        }
        imageItemList.clear();
        if(mUriList.size() > 0) {
            mUploading = true;
            // Only the first upload starts here. Each later one is chained from the upload
            // callback through MSG_UPLOAD_NEXT.
            imageUpload(mUriList.get(imageItemList.size()), "REG", true, false);
        }
        else {
            // With no photos there is nothing to wait for, so registration starts at once through
            // the handler.
            mHandler.obtainMessage(MSG_VALID).sendToTarget();
        }
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // For example, leaving the email field blank sets an inline error on that field, while an
        // unticked privacy box produces a long toast.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);

            // Display error messages ;)
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void onCbOfficialRepresentativeChange(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            mRegister.setEnabled(true);
            mRegister.setBackgroundResource(R.drawable.round_blue_button);
        } else {
            mRegister.setEnabled(false);
            mRegister.setBackgroundResource(R.drawable.round_disable_button);
        }
    }

    /**
     * imageItemList is attached by reference. It is complete at this point, because MSG_VALID is
     * only sent once it holds one item for each photo.
     */
    private RegisterItem getRegisterItem() {
        RegisterItem item = new RegisterItem();
        item.setCountryId(mCountryId);
        item.setCompany(mCompanyItem);
        item.setUser(getUserItem());
        item.setImageList(imageItemList);
        return item;
    }

    private RegisterItem.UserItem getUserItem() {
        RegisterItem.UserItem item = new RegisterItem.UserItem();
        item.setCountryId(mCountryId);
        // Text fields are trimmed, so surrounding spaces never reach the server.
        item.setFirstName(mEtFirstName.getText().toString().trim());
        item.setLastName(mEtLastName.getText().toString().trim());
        item.setEmail(mEtEmail.getText().toString().trim());
        item.setEmailNotice(mCbEmailNotice.isChecked() ? "Y" : "N");
        item.setMobilephone(mEtMobileNumber.getText().toString().trim());
        item.setTelephone(mEtPhoneNumber.getText().toString().trim());
        // 這兩個固定給 true
        item.setPrivacyFlag(true);
        item.setClauseFlag(true);
        item.setOwner(mCbIsOwner.isChecked());
        // Social network type
        if (mSelectedSocialSourceTypeIndex >= 0) {
            // The adapter's item id for the chosen row is sent as the network number. If nothing
            // was picked, the field is not set at all.
            item.setSocialNetNo((int) mSocialSourceTypeAdapter.getItemId(mSelectedSocialSourceTypeIndex));
        }
        // Social network name
        item.setSocialNetAccount(String.valueOf(mEtSocialSourceName.getText()));

        return item;
    }

    /**
     * Each string is parsed with Uri.parse in array order, so upload order matches the order from
     * the previous screen.
     */
    private List<Uri> getUriList(String[] uriArray) {
        List<Uri> uriList = new ArrayList<>();
        for(String uri : uriArray) {
            uriList.add(Uri.parse(uri));
        }
        return uriList;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves exactly like the back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * The LinkedHashMap keeps insertion order, so rows appear in the dialog in this order. The
     * integer keys are what the adapter supplies as item ids. The map is also stored in a field as
     * well as returned.
     */
    private LinkedHashMap<Integer, String> getSocialSourceTypeDic() {
        mSocialSourceTypelinkedHashMap = new LinkedHashMap<>();
        mSocialSourceTypelinkedHashMap.put(1, getString(R.string.KEY_social_network_type_1));
        mSocialSourceTypelinkedHashMap.put(2, getString(R.string.KEY_social_network_type_2));
        mSocialSourceTypelinkedHashMap.put(3, getString(R.string.KEY_social_network_type_3));
        mSocialSourceTypelinkedHashMap.put(4, getString(R.string.KEY_social_network_type_4));
        mSocialSourceTypelinkedHashMap.put(5, getString(R.string.KEY_social_network_type_5));
        mSocialSourceTypelinkedHashMap.put(6, getString(R.string.KEY_social_network_type_6));
        mSocialSourceTypelinkedHashMap.put(7, getString(R.string.KEY_social_network_type_7));
        mSocialSourceTypelinkedHashMap.put(8, getString(R.string.KEY_social_network_type_9));
        mSocialSourceTypelinkedHashMap.put(9, getString(R.string.KEY_social_network_type_8));
        return mSocialSourceTypelinkedHashMap;
    }

    /**
     * Choosing the row that is already selected changes nothing, and Cancel closes the dialog
     * without touching the selection.
     */
    private void onEtSocialSourceTypeClick(View view) {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.KEY_select_social_network_hint))
                .setCancelable(true)
                .setAdapter(mSocialSourceTypeAdapter, (dialog, which) -> {
                    if (which != mSelectedSocialSourceTypeIndex) {
                        changeSocialSourceType(which);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> dialog.dismiss())
                .show();

    }

    /**
     * The index is stored first and the field then shows that row's text, so getUserItem later
     * resolves the same row.
     */
    private void changeSocialSourceType(int which) {
        mSelectedSocialSourceTypeIndex = which;
        mEtSocialSourceType.setText(mSocialSourceTypeAdapter.getItem(which).toString());
    }

    private void updateGlobalWarning() {
        // Update the global warning bar
        if (Util.isNetworkConnected(this)) {
            Util.toggleView(findViewById(R.id.network_warning), false);
        } else {
            Util.toggleView(findViewById(R.id.network_warning), true);
            TextView warningText = findViewById(R.id.global_warning_text);
            warningText.setText(R.string.no_network_err);
        }
    }

    /**
     * Processes the worker-thread and upload messages on the main thread. It holds the activity
     * through a WeakReference and checks that reference before every message.
     */
    private class SignUpCompanyStep2ActivityHandler extends Handler {
        private WeakReference<SignUpCompanyStep2Activity> mActivity;

        public SignUpCompanyStep2ActivityHandler(SignUpCompanyStep2Activity activity) {
            mActivity = new WeakReference<SignUpCompanyStep2Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the referenced activity has already been collected, the message is dropped.
            if (!isActivityAlive()) {
                return;
            }
            SignUpCompanyStep2Activity activity = mActivity.get();
            switch (msg.what) {
                case MSG_VALID:{
                    // MSG_VALID arrives either straight from validation when there are no photos,
                    // or from the final upload callback.
                    goToRegister();
                }
                break;
                case MSG_SUCCESS:
                    showAlertDlg(
                            activity,
                            R.string.register_success,
                            R.string.register_success_msg,
                            (dialog, which) -> {
                                // FLAG_ACTIVITY_CLEAR_TOP closes any activities stacked above an
                                // existing SignInActivity in the task, so after success the user
                                // lands on sign-in.
                                Intent intent = new Intent(mActivity.get(), SignInActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                activity.startActivity(intent);
                            }
                    );
                    break;
                case MSG_FAILED:
                    try {
                        Util.showAlrtDlg(activity, getString(R.string.register_fail_msg),
                                msg.obj == null ? "" : msg.obj.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_ERROR:
                    try {
                        Util.showAlrtDlg(activity, getString(R.string.register_fail_msg),
                                msg.obj == null ? "" : msg.obj.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_UNKNOWN_HOST:
                    if (Util.isNetworkConnected(activity)) {
                        Toast.makeText(activity, mActivity.get().getResources().getString(
                                R.string.cannot_connect_to_server_err),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, mActivity.get().getResources().getString(
                                R.string.no_network_des), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MSG_STATE_CODE_ERROR:
                    // Shows the server's message, taken from the response parsed by goToRegister
                    // just before this message was posted.
                    Toast.makeText(activity, registerResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    break;
                case MSG_UPLOAD_NEXT: {
                    // The next index equals the number of finished uploads. For example, with 3
                    // photos, after the first result the size is 1, so mUriList.get(1) is uploaded
                    // next.
                    imageUpload(mUriList.get(imageItemList.size()), "REG", true, false);
                }
                break;

                default:
                    break;
            }
        }

        private void goToRegister() {
            // The progress dialog is shown on the UI thread before the network thread starts, and
            // the finally block dismisses it whatever the outcome.
            Util.showProgress(mProgressDialog, getResources().getString(R.string.progress_dialog_content));
            new Thread(() -> {
                try {
                    RegisterItem item = getRegisterItem();
                    // The API result is cast to boolean: true posts MSG_SUCCESS and false posts
                    // MSG_FAILED.
                    if ((boolean) ApiUtils.getObjectFromApi(new CompanyRegisterApi(SignUpCompanyStep2Activity.this, item))) {
                        mHandler.obtainMessage(MSG_SUCCESS).sendToTarget();
                    } else {
                        mHandler.obtainMessage(MSG_FAILED).sendToTarget();
                    }
                } catch (UnknownHostException e) {
                    mHandler.obtainMessage(MSG_UNKNOWN_HOST).sendToTarget();
                } catch (ErrorStateCodeException error) {
                    // The error payload is converted with Util.ParseStringToJson and parsed into a
                    // RegisterResponseItem, which is then stored in the static field for the
                    // handler.
                    try {
                        String tempError = Util.ParseStringToJson(error.getResult());
                        registerResponse = new Gson().fromJson(tempError, RegisterResponseItem.class);
                    } catch (Exception parseError) {
                        registerResponse = null;
                    }
                    mHandler.obtainMessage(registerResponse != null ? MSG_STATE_CODE_ERROR : MSG_ERROR).sendToTarget();
                } catch (Exception e) {
                    // Any other failure, including parse or cast problems, is reported as
                    // MSG_ERROR.
                    mHandler.obtainMessage(MSG_ERROR).sendToTarget();
                } finally {
                    mProgressDialog.dismiss();
                }
            }).start();
        }

        private boolean isActivityAlive() {
            SignUpCompanyStep2Activity activity = mActivity.get();
            return activity != null && !activity.isFinishing() && !activity.isDestroyed();
        }

        /**
         * The dialog is not cancelable, so it can only be closed with OK, which runs the supplied
         * listener.
         */
        private void showAlertDlg(SignUpCompanyStep2Activity activity, int title, int msg, DialogInterface.OnClickListener positiveButtonListener) {
            new AlertDialog.Builder(mActivity.get())
                    .setTitle(activity.getResources().getString(title))
                    .setMessage(activity.getResources().getString(msg))
                    .setCancelable(false)
                    .setPositiveButton(activity.getResources().getString(R.string.ok_button), positiveButtonListener)
                    .show();
        }
    }

    private void imageUpload(Uri uri, String imageRefer, boolean reSize, boolean isPublic) {
        try {
            // The photo is scaled through ImageUtil.thumbImg before being written out, so it is
            // the reduced bitmap that gets uploaded.
            Bitmap image = ImageUtil.thumbImg(SignUpCompanyStep2Activity.this, uri, 1600.0F);
            // Get the context wrapper instance
            ContextWrapper wrapper = new ContextWrapper(getApplicationContext());

            // Get the private directory that holds the saved images
            File file = wrapper.getDir("SignUpCompany", Context.MODE_PRIVATE);
            if (!file.exists()) {
                file.mkdir();
            }
            // The current upload count prefixes the file name, so each photo gets its own file.
            // For example, the second photo (size 1) is written to "1SignUpCompany.png".
            file = new File(file, imageItemList.size() + "SignUpCompany.png");

            try (FileOutputStream stream = new FileOutputStream(file)) {
                // Compress the bitmap and save in jpg format
                // The JPEG quality is 70, and the stream is closed right after writing, before the
                // uploader reads the file.
                image.compress(Bitmap.CompressFormat.JPEG, 70, stream);
            } catch (Exception e) {
                Log.e("SAVE_IMAGE", e.getMessage(), e);
                mUploading = false;
                Toast.makeText(this, getString(R.string.register_fail_msg), Toast.LENGTH_SHORT).show();
                return;
            }
            new ImageUploader(SignUpCompanyStep2Activity.this, imageRefer, reSize, isPublic).setTaskStatusListener(new ImageUploader.TaskStatus() {
                @Override
                public void onTaskCompleted(int responseCode, String result) {
                    // The upload response is parsed as an ImageItem and appended. If the counts
                    // are now equal, registration starts; if fewer results than photos exist, the
                    // next upload is requested.
                    ImageItem imageItem = new Gson().fromJson(result, ImageItem.class);
                    imageItemList.add(imageItem);
                    if (imageItemList.size() == mUriList.size()) {
                        mUploading = false;
                        mHandler.obtainMessage(MSG_VALID).sendToTarget();
                    } else if (imageItemList.size() < mUriList.size()) {
                        mHandler.obtainMessage(MSG_UPLOAD_NEXT).sendToTarget();
                    }
                }

                @Override
                public void onTaskFailed(int responseCode, String result) {
                    Log.d("NewAA_V1.0", "onTaskFailed: " + responseCode + ":" + result);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mUploading = false;
                            Toast.makeText(SignUpCompanyStep2Activity.this,
                                    getString(R.string.register_fail_msg), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }).execute(file);
        } catch (FileNotFoundException e) {
            mUploading = false;
            e.printStackTrace();
        }
    }
}
