/*
 * Collects the individual user's acceptance of the terms-of-use and privacy notices and the
 * email-notice choice, then submits an individual registration on a worker thread. The user and
 * company arrive as JSON strings in intent extras from the previous step. The register button only
 * gets a click listener once a company is present and both agreement boxes are checked. The worker
 * reports its outcome to a main-thread Handler as a message code, and the Handler shows a dialog
 * or toast only while the activity is still alive. Tapping the company field opens a company
 * search screen with the country, user and state/province extras.
 */
package com.teltario.newaa.account;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.teltario.newaa.ErrorStateCodeException;
import com.teltario.newaa.R;
import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.TextViewUtil;
import com.teltario.newaa.util.UiUtil;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.register.IndividualRegisterApi;
import com.teltario.newaa.webservice.item.account.RegisterResponseItem;
import com.teltario.newaa.webservice.item.register.IndividualRegisterItem;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.regex.Pattern;

public class SignUpIndividualStep2Activity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar mToolbar;
    private EditText mCompanyName;
    private Button mRegister;
    private TextView mTvClauseFlag;
    private TextView mTvPrivacyFlag;

    private Preference mPreference;
    private ProgressDialog mProgressDialog;

    private CheckBox mCbClauseFlag;
    private CheckBox mCbPrivacyFlag;
    private CheckBox mCbEmailNotice;

    /**
     * mUser and mCompany hold JSON text, not parsed objects; they are parsed again on every use
     * with Gson.
     */
    private String mUser;
    private String mCompany;
    private String mCountryId;
    /**
     * Holds -1 when the STATE_PROVINCE_NO extra is absent, and is passed on unchanged to the
     * company search screen.
     */
    private Integer mStateProvinceNo;

    /**
     * Parsed error body of the last rejected request, or null when that body could not be parsed;
     * being static, it is shared by every instance of this activity.
     */
    private static RegisterResponseItem registerResponse;

    /**
     * Message codes sent from the worker thread to mHandler; MSG_FAILED and MSG_ERROR produce the
     * same dialog.
     */
    private static final int MSG_SUCCESS = 0;
    private static final int MSG_FAILED = 1;
    private static final int MSG_ERROR = 2; // other exceptions
    private static final int MSG_UNKNOWN_HOST = 3;
    private static final int MSG_STATE_CODE_ERROR = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_individual_step2);
        // findViews must run first because it reads the intent extras and creates mHandler, and
        // both setupToolbar and Init rely on what it sets.
        findViews();
        setupToolbar();
        Init();
    }

    private void Init() {
        InitLegalDesc();
        // Not focusable, so a tap goes to onClick and opens the search screen instead of raising
        // the keyboard.
        mCompanyName.setFocusable(false);
        mCompanyName.setOnClickListener(this);
        mCbPrivacyFlag.setOnClickListener(this);
        mCbClauseFlag.setOnClickListener(this);
        mTvPrivacyFlag.setOnClickListener(this);
        mTvClauseFlag.setOnClickListener(this);
        mPreference = new Preference(this);
        // Sets the starting button state; with no COMPANY_ITEM extra the button stays disabled for
        // the life of this screen.
        validateField();
    }

    private void InitLegalDesc() {
        final String TOScontent = getResources().getString(R.string.privacy_privacy_policy);
        final String TOStxtClause = getResources().getString(R.string.privacy_trens_of_use_notice_titile);
        final String TOStxtPrivacy = getResources().getString(R.string.privacy_privacy_policy_title);

        mTvClauseFlag.setText(String.format("%s %s", TOScontent, TOStxtClause));
        mTvPrivacyFlag.setText(String.format("%s %s", TOScontent, TOStxtPrivacy));

        // link the titles with custom schemes, handled in startActivity
        final Pattern patternClause = Pattern.compile(TOStxtClause);
        // The title text is compiled as a regular expression, so regex metacharacters in the
        // translated title change what gets linked; Linkify puts the scheme in front of the
        // matched text to build each link URL.
        Linkify.addLinks(mTvClauseFlag, patternClause,"clause:");
        final Pattern patternPrivacy = Pattern.compile(TOStxtPrivacy);
        Linkify.addLinks(mTvPrivacyFlag, patternPrivacy,"privacy:");

        mTvClauseFlag.setLinkTextColor(getResources().getColor(R.color.main_color));
        mTvPrivacyFlag.setLinkTextColor(getResources().getColor(R.color.main_color));
        // Links keep the main colour but lose the underline, so they read as highlighted words.
        TextViewUtil.stripUnderlines(mTvClauseFlag);
        TextViewUtil.stripUnderlines(mTvPrivacyFlag);
    }

    @Override
    public void startActivity(Intent intent) {
        // Only VIEW intents are rerouted; every other intent, such as the one from
        // setSearchCondition, starts normally.
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)) {
            String url;
            // A VIEW intent whose scheme is neither clause nor privacy matches no case, so nothing
            // is started for it.
            switch (intent.getScheme()) {
                case "clause" :
                    // 1 selects the terms-of-use notice, and 2 below selects the privacy notice.
                    url = Util.getOfficalNoticeUrl(1, this.mCountryId);
                    // Calls super so the rewritten intent does not pass back through this
                    // override.
                    super.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    break;
                case "privacy" :
                    url = Util.getOfficalNoticeUrl(2, this.mCountryId);
                    super.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    break;
            }
        } else {
            super.startActivity(intent);
        }
    }

    private void findViews() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mCompanyName = (EditText) findViewById(R.id.et_company_name);
        mRegister = (Button) findViewById(R.id.register);
        mTvClauseFlag = (TextView) findViewById(R.id.tv_clause_flag);
        mTvPrivacyFlag = (TextView) findViewById(R.id.tv_privacy_flag);
        mCbClauseFlag = (CheckBox) findViewById(R.id.cb_clause_flag);
        mCbPrivacyFlag = (CheckBox) findViewById(R.id.cb_privacy_flag);
        mCbEmailNotice = (CheckBox) findViewById(R.id.cb_email_notice);
        // The Handler is created on the main thread, so its messages are handled there even when
        // the worker thread sends them.
        mHandler = new SignUpIndividualStep2ActivityHandler(this);
        mProgressDialog = new ProgressDialog(this);

        Intent intent = getIntent();
        this.mCountryId = intent.getStringExtra("COUNTRY_ID");
        this.mStateProvinceNo = intent.getIntExtra("STATE_PROVINCE_NO", -1);
        this.mUser = intent.getStringExtra("USER_ITEM");
        this.mCompany = intent.getStringExtra("COMPANY_ITEM");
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping a label flips its checkbox by hand, while tapping a checkbox has already flipped
        // it; both cases then recompute the button state.
        switch (v.getId()) {
            case R.id.et_company_name:
                setSearchCondition();
                break;
            case R.id.tv_clause_flag:
                mCbClauseFlag.setChecked(!mCbClauseFlag.isChecked());
                validateField();
                break;
            case R.id.tv_privacy_flag:
                mCbPrivacyFlag.setChecked(!mCbPrivacyFlag.isChecked());
                validateField();
                break;
            case R.id.cb_clause_flag:
            case R.id.cb_privacy_flag:
                validateField();
                break;
            // Reachable only after validateField has attached this listener to the button.
            case R.id.register:
                verifyToRegister();
                break;
            default:
                break;
        }
    }

    private void validateField() {
        // Example: with a company set, clause checked and privacy unchecked, the button gets the
        // disabled look and a null listener, so taps on it do nothing.
        if (this.mCompany != null && !this.mCompany.equals("")) {
            IndividualRegisterItem.CompanyItem company = new Gson().fromJson(this.mCompany, IndividualRegisterItem.CompanyItem.class);
            mCompanyName.setText(company.getLName());
            if (mCbClauseFlag.isChecked() && mCbPrivacyFlag.isChecked()) {
                mRegister.setBackgroundResource(R.drawable.round_blue_button);
                mRegister.setOnClickListener(this);
            } else {
                mRegister.setBackgroundResource(R.drawable.round_disable_button);
                mRegister.setOnClickListener(null);
            }
        } else {
            mRegister.setBackgroundResource(R.drawable.round_disable_button);
            mRegister.setOnClickListener(null);
        }
    }

    private void verifyToRegister() {
        // progress dialog
        Util.showProgress(mProgressDialog, this.getResources()
                .getString(R.string.progress_dialog_content));
        new Thread(() -> {
            try {
                // The checkbox states are read on the worker thread at the moment it runs, not at
                // the moment of the tap.
                IndividualRegisterItem.UserItem user = new Gson().fromJson(this.mUser, IndividualRegisterItem.UserItem.class);
                IndividualRegisterItem.CompanyItem company = new Gson().fromJson(this.mCompany, IndividualRegisterItem.CompanyItem.class);
                // The email notice is sent as the string Y or N, while the two agreement flags are
                // sent as booleans.
                user.setEmailNotice(mCbEmailNotice.isChecked() ? "Y" : "N");
                user.setClauseFlag(mCbClauseFlag.isChecked());
                user.setPrivacyFlag(mCbPrivacyFlag.isChecked());
                user.setOwner(mPreference.getCbIsOwner());
                IndividualRegisterItem individualRegisterItem = new IndividualRegisterItem();
                individualRegisterItem.setCountryId(this.mCountryId);
                individualRegisterItem.setUser(user);
                individualRegisterItem.setCompany(company);
                // ApiUtils returns Object, and the cast to boolean requires a non-null Boolean.
                final boolean result = (boolean) ApiUtils.getObjectFromApi(new IndividualRegisterApi(this, individualRegisterItem));
                if (result) {
                    mHandler.obtainMessage(MSG_SUCCESS).sendToTarget();
                } else {
                    mHandler.obtainMessage(MSG_FAILED).sendToTarget();
                }
            } catch (UnknownHostException e) {
                mHandler.obtainMessage(MSG_UNKNOWN_HOST).sendToTarget();
            } catch (ErrorStateCodeException e) {
                try {
                    String errorStr = Util.ParseStringToJson(e.getResult());
                    registerResponse = new Gson().fromJson(errorStr, RegisterResponseItem.class);
                } catch (Exception parseException) {
                    registerResponse = null;
                }
                String msg = null;
                // Only a 400 status whose body parses with code 1 shows the server's own message.
                // A 500, another code, or an unparseable body falls back to the generic failure
                // text.
                if (e.getStateCode().equals(String.valueOf(HttpURLConnection.HTTP_BAD_REQUEST))
                        && registerResponse != null && registerResponse.getCode() == 1) {
                    msg = registerResponse.getMessage();
                } else {
                    msg = this.getResources().getString(R.string.register_fail_msg);
                }
                mHandler.obtainMessage(MSG_STATE_CODE_ERROR, msg).sendToTarget();
            } catch (Exception e) {
                mHandler.obtainMessage(MSG_ERROR).sendToTarget();
            } finally {
                // Runs on every path, so the progress dialog closes whether the request succeeded,
                // failed or threw.
                mProgressDialog.dismiss();
            }
        }).start();
    }

    private void setSearchCondition() {
        // mCompany is not forwarded; the search screen receives the country, user and
        // state/province only.
        Intent intent = new Intent(this, SearchCompanyConditionV1Activity.class);
        intent.putExtra("COUNTRY_ID", this.mCountryId);
        intent.putExtra("USER_ITEM", this.mUser);
        intent.putExtra("STATE_PROVINCE_NO", this.mStateProvinceNo);
        startActivity(intent);
    }

    /**
     * Not cancelable, so the user must press OK; with a null listener OK only closes the dialog.
     */
    private void showAlertDlg(String title, String message,
                              DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(this.getResources().getString(R.string.ok_button), listener)
                .show();
    }

    /**
     * Package-private and assigned in findViews; the worker lambda reaches it through the
     * activity.
     */
    Handler mHandler;
    /**
     * Static nested class holding only a WeakReference, so queued messages do not keep a finished
     * activity in memory.
     */
    private static class SignUpIndividualStep2ActivityHandler extends Handler {
        WeakReference<SignUpIndividualStep2Activity> mActivity;
        private SignUpIndividualStep2ActivityHandler(SignUpIndividualStep2Activity activity) {
            mActivity = new WeakReference<>(activity);
        }
        private boolean isActivityAlive() {
            SignUpIndividualStep2Activity activity = mActivity.get();
            return activity != null && !activity.isFinishing() && !activity.isDestroyed();
        }
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity is finishing or destroyed are dropped
            // without any UI.
            if (isActivityAlive()) {
                final SignUpIndividualStep2Activity activity = mActivity.get();
                switch (msg.what) {
                    case MSG_SUCCESS:
                        activity.showAlertDlg(
                                activity.getResources().getString(R.string.register_success),
                                activity.getResources().getString(R.string.register_success_msg),
                                (dialog, which) -> {
                                    Intent intent = new Intent(mActivity.get(), SignInActivity.class);
                                    // CLEAR_TOP closes the activities above an existing sign-in
                                    // screen in the task, so the sign-up screens leave the back
                                    // stack.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    activity.startActivity(intent);
                                }
                        );
                        break;
                    case MSG_FAILED:
                    case MSG_ERROR:
                        activity.showAlertDlg(
                                activity.getResources().getString(R.string.register_fail),
                                activity.getResources().getString(R.string.register_fail_msg),
                                null
                        );
                        break;
                    case MSG_STATE_CODE_ERROR:
                        activity.showAlertDlg(
                                activity.getResources().getString(R.string.register_fail),
                                msg.obj.toString(),
                                null
                        );
                        break;
                    case MSG_UNKNOWN_HOST:
                        // Distinguishes no network at all from a network that cannot reach the
                        // server.
                        if (Util.isNetworkConnected(activity)) {
                            Toast.makeText(activity,
                                    mActivity.get().getResources().getString(R.string.cannot_connect_to_server_err),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity,
                                    mActivity.get().getResources().getString(R.string.no_network_des),
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        }
    }
}
