/*
 * Signs a user in by collecting an account and password, optionally remembering them in
 * preferences, and running the login call on a background thread. The worker stores its result in
 * shared fields (mLoginInfo, mMsg, mStatusCode) and posts one message code to a Handler. The
 * handler reads those fields on the main thread and either opens two-factor verification, stores
 * the session and opens the main screen, shows an error or unlock dialog, or jumps to password
 * recovery. The static helpers setLoginInfoToPreference and setLoginSuccessful copy a login
 * response into Preference and set the token that the default API client sends.
 */
package com.teltario.newaa.account;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.teltario.newaa.ErrorStateCodeException;
import com.teltario.newaa.IChannelApp;
import com.teltario.newaa.R;
import com.teltario.newaa.home.MainActivity;
import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.swagger.codegen.ApiClient;
import com.teltario.newaa.swagger.codegen.Configuration;
import com.teltario.newaa.swagger.codegen.auth.ApiKeyAuth;
import com.teltario.newaa.util.RemoteConfig;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.account.LoginApi;
import com.teltario.newaa.webservice.item.account.LoginInfoItem;
import com.google.common.base.Strings;
import com.microsoft.appcenter.analytics.Analytics;

import java.lang.ref.WeakReference;
import java.net.UnknownHostException;

public class SignInActivity extends AppCompatActivity implements View.OnClickListener {

    EditText mUser;
    EditText mPwd;
    ImageButton mPwdVisible;
    Button mLogin;
    TextView mForgetPwd;
    private Button mSignUp;
    private ProgressDialog mProgressDialog;
    /**
     * Server status kept for the handler. The worker writes it only for the -5 and -7 cases, and
     * attempLogin resets it to 0 first so a code from an earlier attempt cannot steer the next
     * failure.
     */
    private int mStatusCode;
    /**
     * Error text shown by the handler on MSG_FAILED; the worker sets it before posting, except on
     * the -7 path, which shows no dialog.
     */
    private String mMsg;
    /**
     * Values of Message.what that the worker posts and SignInActivityHandler switches on.
     */
    private static final int MSG_SUCCESS = 0;
    private static final int MSG_FAILED = 1;
    private static final int MSG_UNLOCK = 3;

    TextView mTvAppVersion;

    Handler mSignInHandler;
    /**
     * Written by the worker thread and read by the handler on MSG_SUCCESS. Being static, it
     * outlives this activity instance and is replaced by each attempt.
     */
    private static LoginInfoItem mLoginInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_in);
        // Created before any click can start a login, because the worker posts to it. It is built
        // without a Looper argument, so it binds to the thread running onCreate, the main thread.
        mSignInHandler = new SignInActivityHandler(this);
        setupComponent();
        initValue();
        // Only warns; login stays possible offline and then fails through the UnknownHostException
        // branch.
        checkNetWorkConnect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just on first creation.
        RemoteConfig remoteConfig = new RemoteConfig();
        remoteConfig.remoteConfigLauncher(this);
    }

    void setupComponent() {
        mUser = (EditText) findViewById(R.id.user);
        mPwd = (EditText) findViewById(R.id.password);
        mSignUp = (Button) findViewById(R.id.sign_up);
        mSignUp.setOnClickListener(this);
        mLogin = (Button) findViewById(R.id.login);
        mLogin.setOnClickListener(this);
        mPwdVisible = (ImageButton) findViewById(R.id.eye);
        mPwdVisible.setOnClickListener(this);
        mTvAppVersion = (TextView) findViewById(R.id.tv_app_version);
        mForgetPwd = (TextView) findViewById(R.id.forgetPwd);
        mForgetPwd.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        mForgetPwd.setOnClickListener(this);
    }

    private void initValue() {
        Switch remmeberCB = (Switch) findViewById(R.id.remember);
        Preference mSharedPref = new Preference(this);
        // The fields are prefilled only when the remember flag is set. Otherwise saveAccountInfo
        // has stored an empty password anyway.
        remmeberCB.setChecked(mSharedPref.getCheckCb());
        if(mSharedPref.getCheckCb()) {
            mUser.setText(mSharedPref.getLoginId());
            mPwd.setText(mSharedPref.getUserPwd());
        }
        StringBuilder sbuf = new StringBuilder();
        sbuf.append(this.getString(R.string.app_version))
                .append(" ")
                .append("2.2.30");
        mTvAppVersion.setText(sbuf.toString());
    }

    void checkNetWorkConnect() {
        boolean hasInternet = Util.isNetworkConnected(this);
        if (!hasInternet) {
            Toast.makeText(this,
                    getResources().getString(R.string.connect_network),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                onLoginClick();
                break;
            case R.id.forgetPwd:
                onForgetPwdClick();
                break;
            case R.id.sign_up:
                onSignClick();
                break;
            case R.id.eye:
                onPwdVisibleClick();
                break;
            default:
                break;
        }
    }

    private void onSignClick() {
        Intent intent = new Intent(this, SignUpSelectCountryActivity.class);
        startActivity(intent);
    }

    private void onLoginClick() {
        // Saved before validation, so the remember choice and typed account persist even when the
        // attempt is rejected for an empty field.
        saveAccountInfo();
        int userLength = mUser.getText().toString().length();
        int pwdLength = mPwd.getText().toString().length();

        // The account is checked first, so when both fields are empty only the account hint
        // appears.
        if (userLength == 0) {
            showAlertDlg(getResources().getString(R.string.account_empty_hint), false);
        } else if (pwdLength == 0) {
            showAlertDlg(getResources().getString(R.string.pwd_empty_hint), false);
        } else {
            Analytics.trackEvent("Click Login Button in SignInActivity. App Version: 2.2.30");
            // The dialog is not cancelable and is shown before the worker starts, which blocks
            // further taps until the worker dismisses it.
            createProgressDlg();
            attempLogin();
        }
    }

    private void onPwdVisibleClick() {
        // Changing the input type resets the cursor, so its position is saved here and restored at
        // the end.
        final int pos = mPwd.getSelectionStart();

        // 129 is the masked password text type and 1 is plain text. Any type other than 129
        // switches to masked.
        if(mPwd.getInputType() == 129) {
            mPwd.setInputType(1);
            mPwdVisible.setImageResource(R.drawable.ic_password_show);
        } else {
            mPwd.setInputType(129);
            mPwdVisible.setImageResource(R.drawable.ic_password_hidden);
        }

        // Set after each change so both modes use the same sans-serif font.
        mPwd.setTypeface(Typeface.SANS_SERIF);
        mPwd.setSelection(pos);
    }

    private void onForgetPwdClick() {
        saveAccountInfo();
        Intent intent = new Intent();
        intent.setClass(this, PasswdForgetActivity.class);
        intent.putExtra("account", mUser.getText().toString());
        startActivity(intent);
    }

    private void saveAccountInfo() {
        Switch remmeberCB = (Switch) findViewById(R.id.remember);
        Preference mSharedPref = new Preference(this);
        mSharedPref.setCheckCb(remmeberCB.isChecked());
        mSharedPref.setLoginId(mUser.getText().toString());
        // Both the login id and the user id receive the typed account here.
        mSharedPref.setUserId(mUser.getText().toString());
        if(remmeberCB.isChecked()) {
            // The password is kept only when the switch is on. Otherwise it is overwritten with an
            // empty string, so an earlier saved password does not linger.
            mSharedPref.setPwd(mPwd.getText().toString());
        } else {
            mSharedPref.setPwd("");
        }
    }

    public void attempLogin() {
        // Read into locals before the thread starts so the lambda captures the values as they were
        // at the click.
        String loginId = mUser.getText().toString();
        String loginPw = mPwd.getText().toString();
        // Clear the status of a previous failed attempt
        mStatusCode = 0;

        // Every caught outcome posts exactly one message, then stopProgressDlg runs after the
        // try/catch, so the spinner is dismissed on success and on failure.
        Thread thread = new Thread(() -> {
            try {
                LoginApi loginApi = new LoginApi<LoginInfoItem>(this, loginId, loginPw);
                mLoginInfo = (LoginInfoItem) ApiUtils.getObjectFromApi(loginApi);

                // Success needs a non-null result with status "S". A null result or any other
                // status is reported as an account error.
                if(mLoginInfo != null && "S".equals(mLoginInfo.getLoginStatus())) {
                    mSignInHandler.obtainMessage(MSG_SUCCESS).sendToTarget();
                } else {
                    mMsg = getResources().getString(R.string.account_err);
                    mSignInHandler.obtainMessage(MSG_FAILED).sendToTarget();
                }
            } catch (UnknownHostException uE) {
                // The analytics event carries the typed account, device brand and model, OS
                // release, API level, Util.getHQTime() and the exception message. The user sees
                // only the no-network text.
                StringBuilder msg = new StringBuilder();
                String abstractINStr = String.format(
                        "Login UE : %s ( %s %s - Android %s, API %s ) - %s - %s",
                        mUser.getText(),
                        Build.BRAND,
                        Build.MODEL,
                        Build.VERSION.RELEASE,
                        Build.VERSION.SDK_INT,
                        Util.getHQTime(),
                        uE.getMessage());
                Analytics.trackEvent(abstractINStr);
                msg.append(getResources().getString(R.string.login_no_network));
                mMsg = msg.toString();
                mSignInHandler.obtainMessage(MSG_FAILED).sendToTarget();
            } catch(ErrorStateCodeException eS) {
                // Example: state "403" posts MSG_UNLOCK with no message. State "400" with status
                // -5 sets the version text and mStatusCode -5, so the handler's dialog gets a
                // store button. State "400" with -7 sets only mStatusCode, and the handler then
                // opens password recovery.
                if(eS.getStateCode().equals(String.valueOf(403))) {
                    mSignInHandler.obtainMessage(MSG_UNLOCK).sendToTarget();
                } else if(eS.getStateCode().equals(String.valueOf(400)) && eS.getStatusCode() == -6) {
                    mMsg = getResources().getString(R.string.account_err);
                    mSignInHandler.obtainMessage(MSG_FAILED).sendToTarget();
                } else if(eS.getStateCode().equals(String.valueOf(400)) && eS.getStatusCode() == -5) {
                    mMsg = getResources().getString(R.string.login_version_error);
                    mStatusCode = eS.getStatusCode();
                    mSignInHandler.obtainMessage(MSG_FAILED).sendToTarget();
                } else if(eS.getStateCode().equals(String.valueOf(400)) && eS.getStatusCode() == -7) {
                    mStatusCode = eS.getStatusCode();
                    mSignInHandler.obtainMessage(MSG_FAILED).sendToTarget();
                } else {
                    StringBuilder msg = new StringBuilder();
                    String abSEStr = String.format(
                            "Login StateCodeException : %s - %s ( %s %s - Android %s, API %s ) - %s - %s",
                            mUser.getText(),
                            eS.getStateCode(),
                            Build.BRAND,
                            Build.MODEL,
                            Build.VERSION.RELEASE,
                            Build.VERSION.SDK_INT,
                            Util.getHQTime(),
                            eS.getMessage());
                    Analytics.trackEvent(abSEStr);
                    msg.append(getResources().getString(R.string.login_no_network));
                    mMsg = msg.toString();
                    mSignInHandler.obtainMessage(MSG_FAILED).sendToTarget();
                }
            } catch (Exception e) {
                StringBuilder msg = new StringBuilder();
                String abEStr = String.format(
                        "Login Exception : %s ( %s %s - Android %s, API %s ) - %s - %s",
                        mUser.getText(),
                        Build.BRAND,
                        Build.MODEL,
                        Build.VERSION.RELEASE,
                        Build.VERSION.SDK_INT,
                        Util.getHQTime(),
                        e.getMessage());
                Analytics.trackEvent(abEStr);
                msg.append(getResources().getString(R.string.login_no_network));
                mMsg = msg.toString();
                mSignInHandler.obtainMessage(MSG_FAILED).sendToTarget();
                e.printStackTrace();
            }
            // Stop the progress dialog and enable user's functions
            stopProgressDlg();
        });
        thread.start();
    }

    private void createProgressDlg() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_content));
        // Spinner style. Back presses and outside touches cannot dismiss it.
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    public void stopProgressDlg() {
        // The guard makes this harmless when no dialog was created or it is already closed.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Order matters here. setLoginData stores the new session token before
     * Preference.getNewSessionToken() reads it for the API key, so moving the key step earlier
     * would install the previous token. The application object must implement IChannelApp for the
     * cast below.
     */
    static void setLoginSuccessful(Context context, String loginId, String userId, String userName,
                            String sessionKey, String newSessionToken, String role, String country,
                            String countryNo, int companyNo, String companyId, int userNo,
                            String lastName, String firstName, String webSiteUrl) {
        new Preference(context).setLoginData(loginId, userId, userName, sessionKey,
                newSessionToken, role, country, countryNo);
        // Logs only whether a session key exists, never its value.
        Util.log("Session:", Strings.isNullOrEmpty(sessionKey) ? "" : "<redacted>");
        Preference.setAppVersion("2.2.30");

        ApiClient defaultClient = Configuration.getDefaultApiClient();
        // Values are in milliseconds: 60 seconds to read and 15 seconds to connect.
        defaultClient.setReadTimeout(60000);
        defaultClient.setConnectTimeout(15000);

        // Relies on the default client having an auth entry named "apiKey" of type ApiKeyAuth. The
        // cast fails otherwise.
        ApiKeyAuth apiKey = (ApiKeyAuth) defaultClient.getAuthentication("apiKey");
        apiKey.setApiKey(Preference.getNewSessionToken());

        IChannelApp groupApp = (IChannelApp) context.getApplicationContext();
        groupApp.changeDB();
        Preference.setCompanyNo(companyNo);
        Preference.setCompanyId(companyId);
        Preference.setUserNo(userNo);
        Preference.setLastName(lastName);
        Preference.setFirstName(firstName);
        Preference.setWebsiteUrl(webSiteUrl);
    }

    /**
     * Holds the activity weakly and ignores messages once it is finishing or destroyed, so a late
     * reply from the worker cannot touch a dead screen.
     */
    private class SignInActivityHandler extends Handler {
        WeakReference<SignInActivity> mActivity;
        SignInActivityHandler(SignInActivity activity) {
            mActivity = new WeakReference<SignInActivity>(activity);
        }
        private boolean isActivityAlive() {
            SignInActivity activity = mActivity.get();
            return activity != null && !activity.isFinishing() && !activity.isDestroyed();
        }
        @Override
        public void handleMessage(Message msg) {
            if (isActivityAlive()) {
                switch (msg.what) {
                    case MSG_SUCCESS:
                        SignInActivity wa = mActivity.get();
                        // "Y", compared case-insensitively, sends the user to two-factor
                        // verification with the random code, email and token as "mfaKey". No
                        // preferences are written on that branch.
                        if ("Y".equalsIgnoreCase(mLoginInfo.getMe().getEnabled2FA())) {
                            Intent tfaIntent = new Intent(mActivity.get(), TwoFactorAuthenticationActivity.class);
                            tfaIntent.putExtra("randomCode", mLoginInfo.getMe().getRandomCode());
                            tfaIntent.putExtra("email", mLoginInfo.getMe().getEmail());
                            tfaIntent.putExtra("mfaKey", mLoginInfo.getToken());
                            mActivity.get().startActivity(tfaIntent);
                        } else {
                            setLoginInfoToPreference(wa, mLoginInfo);
                            Intent intent = new Intent(mActivity.get(), MainActivity.class);
                            // Clearing the task means Back from the main screen does not return to
                            // sign-in.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            mActivity.get().startActivity(intent);
                        }
                        break;
                    case MSG_FAILED:
                        mActivity.get().mPwd.requestFocus();
                        // -7 opens password recovery instead of a dialog, carrying the current
                        // account text. -5 shows the message with a store button, and any other
                        // value gets a plain OK button.
                        if(mActivity.get().mStatusCode == -7) {
                            onForgetPwdClick();
                        } else {
                            boolean isVer = mActivity.get().mStatusCode == -5;
                            mActivity.get().showAlertDlg(mActivity.get().mMsg, isVer);
                        }
                        break;
                    case MSG_UNLOCK:
                        // A 403 from the server opens the AccountUnlock dialog for this activity.
                        new AccountUnlock(mActivity.get()).show();
                        break;
                    default:
                        break;
                }
            }
        }
    }


    private void showAlertDlg(String msg, boolean versionError) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setMessage(msg);
        // A version error replaces the plain OK button with one that opens the store listing.
        if(versionError) {
            clickOkToGooglePlay(this, msg, alertDialogBuilder);
        } else {
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok_button), null);
        }

        alertDialogBuilder.show();
    }

    public static void clickOkToGooglePlay(final Context context, String msg, AlertDialog.Builder alertDialogBuilder) {
        alertDialogBuilder.setPositiveButton(context.getResources().getString(R.string.ok_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                try {
                    // Tries the store app's market URI first. If startActivity throws, the same
                    // intent is retried with the web store page.
                    intent.setData(Uri.parse("market://details?id=com.teltario.newaa.ww"));
                    context.startActivity(intent);
                } catch (Exception e) { //google play app not installed, get from browser
                    intent.setData(
                            Uri.parse("https://play.google.com/store/apps/details?id=com.teltario.newaa.ww"));
                    context.startActivity(intent);
                }
            }
        });
    }

    public static void setLoginInfoToPreference(Context context, LoginInfoItem loginInfoItem) {
        // The display name is first name, a space, then last name. For example, "Ana" and "Lee"
        // give "Ana Lee".
        StringBuilder userName = new StringBuilder();
        userName.append(loginInfoItem.getMe().getFirstName())
                .append(" ")
                .append(loginInfoItem.getMe().getLastName());
        // The legacy token is passed as the session key and the token as the new session token.
        // The numeric country number is converted to a string for storage.
        setLoginSuccessful(context, loginInfoItem.getMe().getLoginId(),
                loginInfoItem.getMe().getUserId(), userName.toString(),
                loginInfoItem.getLegacyToken(), loginInfoItem.getToken(),
                loginInfoItem.getMe().getRole(), loginInfoItem.getMe().getCountryId(),
                Integer.toString(loginInfoItem.getMe().getCountryNo()),
                loginInfoItem.getRole().getCompany().getCompanyNo(),
                loginInfoItem.getRole().getCompany().getCompanyId(),
                loginInfoItem.getMe().getUserNo(),
                loginInfoItem.getMe().getLastName(),
                loginInfoItem.getMe().getFirstName(),
                loginInfoItem.getMe().getWebsiteUrl());
    }
}
