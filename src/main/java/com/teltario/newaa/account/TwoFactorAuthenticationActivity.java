/*
 * Checks a typed two-factor code with the server and turns the answer into one on-screen outcome.
 * onVerifyClick checks the field, shows a progress dialog and runs MfaVerifyApi on a new thread.
 * That thread never touches views: it posts one of four message codes to mHandler. handleMessage
 * then runs on the main thread, closes the dialog and picks onVerified, a field error, the expired
 * dialog or a generic alert. onCreate must set mMfaKey and mRandomCode before any verify, since
 * the worker thread reads them.
 */
package com.teltario.newaa.account;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.teltario.newaa.ErrorStateCodeException;
import com.teltario.newaa.R;
import com.teltario.newaa.home.MainActivity;
import com.teltario.newaa.util.UiUtil;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.account.MfaVerifyApi;
import com.teltario.newaa.webservice.item.account.LoginInfoItem;
import com.teltario.newaa.webservice.item.account.RegisterResponseItem;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.net.UnknownHostException;

/**
 * Second step of sign-in for an account with two-factor sign-in on. Started by SignInActivity with
 * "randomCode" (the reference code shown here and in the email), "email" (where the code went)
 * and "mfaKey" (the token of the login reply, usable only for this check until it passes). The typed code is checked by the server; on
 * success the session is stored as after a one-step sign-in and the home screen opens.
 */
public class TwoFactorAuthenticationActivity extends AppCompatActivity {
    /**
     * Message codes sent from the verify thread to the handler; MSG_SUCCESS carries a
     * LoginInfoItem and MSG_FAILED a message string in msg.obj, while the other two carry nothing.
     */
    private static final int MSG_SUCCESS = 0;
    private static final int MSG_FAILED = 1;
    private static final int MSG_CODE_ERROR = 2;
    private static final int MSG_EXPIRED = 3;

    private EditText mCode;
    private ProgressDialog mProgressDialog;
    private Handler mHandler;
    private String mMfaKey;
    private String mRandomCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_two_factor_authentication);
        // Created on the main thread in onCreate, so its messages are handled there; it holds this
        // activity only through a weak reference.
        mHandler = new TwoFactorAuthenticationHandler(this);
        // A missing extra gives null, which is passed as it is to MfaVerifyApi and to the
        // reference-code label.
        mMfaKey = getIntent().getStringExtra("mfaKey");
        mRandomCode = getIntent().getStringExtra("randomCode");
        setupToolbar();
        setupComponent();
    }

    public void setupToolbar() {
        UiUtil.setFullscreenMode(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.mfa_two_factor_authentication);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    void setupComponent() {
        TextView description = findViewById(R.id.tv_mfa_description);
        // The email extra is used only for this label and is not kept in a field.
        description.setText(getString(R.string.mfa_code_sent_to, getIntent().getStringExtra("email")));
        TextView randomCode = findViewById(R.id.tv_mfa_random_code);
        randomCode.setText(getString(R.string.mfa_random_code, mRandomCode));
        mCode = findViewById(R.id.et_mfa_code);
        Button verify = findViewById(R.id.btn_verify);
        verify.setOnClickListener(v -> onVerifyClick());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, turned on in setupToolbar, acts like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onVerifyClick() {
        // Trimmed so that a code of only spaces counts as empty and any spaces around the code are
        // not sent.
        String code = mCode.getText().toString().trim();
        if (code.length() == 0) {
            mCode.setError(getString(R.string.mfa_code_empty));
            return;
        }
        // A new dialog is made on each tap; the handler closes whichever one mProgressDialog holds
        // at that moment.
        mProgressDialog = new ProgressDialog(this);
        Util.showProgress(mProgressDialog, getString(R.string.progress_dialog_content));
        new Thread(() -> {
            try {
                // getObjectFromApi either returns the parsed login reply or throws; the reply
                // travels to the main thread as msg.obj.
                LoginInfoItem loginInfo = (LoginInfoItem) ApiUtils.getObjectFromApi(
                        new MfaVerifyApi(this, mMfaKey, mRandomCode, code));
                mHandler.obtainMessage(MSG_SUCCESS, loginInfo).sendToTarget();
            } catch (ErrorStateCodeException e) {
                // A refused code: 400 with {code, message}, code 1 wrong and code 2 expired.
                RegisterResponseItem response = "400".equals(e.getStateCode())
                        ? new Gson().fromJson(Util.ParseStringToJson(e.getResult()), RegisterResponseItem.class) : null;
                // Example: a 400 body with code 2 shows the expired dialog, and code 1 marks the
                // field. A 400 with any other code, or any other status (response stays null),
                // gets the generic alert.
                if (response != null && response.getCode() == 2) {
                    mHandler.obtainMessage(MSG_EXPIRED).sendToTarget();
                } else if (response != null && response.getCode() == 1) {
                    mHandler.obtainMessage(MSG_CODE_ERROR).sendToTarget();
                } else {
                    mHandler.obtainMessage(MSG_FAILED, getString(R.string.login_no_network)).sendToTarget();
                }
            } catch (UnknownHostException e) {
                // A failed host name lookup gets the same alert text as every other failure.
                mHandler.obtainMessage(MSG_FAILED, getString(R.string.login_no_network)).sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.obtainMessage(MSG_FAILED, getString(R.string.login_no_network)).sendToTarget();
            }
        }).start();
    }

    private void onVerified(LoginInfoItem loginInfo) {
        // The session is saved before the home screen is started.
        SignInActivity.setLoginInfoToPreference(this, loginInfo);
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the task before MainActivity starts, so back
        // from home cannot return to this screen or the sign-in screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Not cancelable, so OK is the only way out; it finishes this screen and returns to the one
     * before it.
     */
    private void showExpiredDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.mfa_code_expired)
                .setCancelable(false)
                .setPositiveButton(R.string.ok_button, (dialog, which) -> finish())
                .show();
    }

    /**
     * Static with a weak reference, so a message still queued after the activity is gone neither
     * keeps it in memory nor uses it.
     */
    private static class TwoFactorAuthenticationHandler extends Handler {
        WeakReference<TwoFactorAuthenticationActivity> mActivity;

        TwoFactorAuthenticationHandler(TwoFactorAuthenticationActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TwoFactorAuthenticationActivity activity = mActivity.get();
            // The activity has already been collected, so the result is dropped.
            if (activity == null) {
                return;
            }
            // The dialog is closed before the switch, so no outcome leaves it showing.
            if (activity.mProgressDialog != null && activity.mProgressDialog.isShowing()) {
                activity.mProgressDialog.dismiss();
            }
            switch (msg.what) {
                case MSG_SUCCESS:
                    activity.onVerified((LoginInfoItem) msg.obj);
                    break;
                case MSG_CODE_ERROR:
                    // Wrong code: the user stays here to type it again, with focus back in the
                    // field.
                    activity.mCode.setError(activity.getString(R.string.mfa_code_incorrect));
                    activity.mCode.requestFocus();
                    break;
                case MSG_EXPIRED:
                    activity.showExpiredDialog();
                    break;
                case MSG_FAILED:
                    // For every failure path msg.obj holds the no-network text.
                    Util.showAlrtDlg(activity, null, (String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }
}
