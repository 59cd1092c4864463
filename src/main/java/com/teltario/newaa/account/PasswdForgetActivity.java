/*
 * Lets a user ask for a password reset by entering an account name and an email address.
 * validateData checks both fields on the UI thread and copies the trimmed values into mAccount and
 * mEmail, which the request reads. The request then runs on a new thread. The thread turns each
 * outcome into one of six message codes and posts it to PasswdForgetActivityHandler. That handler
 * holds the activity only through a WeakReference. It maps each code to a dialog, a toast or the
 * account-unlock prompt. A success shows a dialog whose OK button finishes the activity.
 */
package com.teltario.newaa.account;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.teltario.newaa.ErrorStateCodeException;
import com.teltario.newaa.R;
import com.teltario.newaa.util.UiUtil;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.account.NewPwdTicketApi;

import java.lang.ref.WeakReference;
import java.net.UnknownHostException;

public class PasswdForgetActivity extends AppCompatActivity {
    /**
     * Message codes posted from the request thread; each value picks one branch of handleMessage.
     */
    private static final int MSG_SUCCESS = 0;
    private static final int MSG_FAILED = 1;
    private static final int MSG_ERROR = 2;
    private static final int MSG_UNKNOWN_HOST = 3;
    private static final int MSG_UNLOCK = 4;
    private static final int MSG_EMAIL_ERROR = 5;
    /**
     * Created in onCreate on the main thread, so messages the worker thread posts are handled on
     * the main looper.
     */
    Handler mHandler;
    boolean mLogout;
    /**
     * Starts as the "account" intent extra (null if absent). validateData overwrites it with the
     * typed, trimmed account before every request.
     */
    String mAccount;
    /**
     * Set only by validateData, so it holds a validated address whenever the request thread reads
     * it.
     */
    String mEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before setupComponent wires the submit button, because a request thread posts
        // to it.
        mHandler = new PasswdForgetActivityHandler(this);
        Intent intent = getIntent();
        mAccount = intent.getStringExtra("account");
        mLogout = intent.getBooleanExtra("logout", false);
        setContentView(R.layout.pwd_forget);
        setupToolbar();
        setupComponent();
    }

    public void setupToolbar() {
        UiUtil.setFullscreenMode(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.pwd_reset_btn);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Handles the toolbar's up button as a back press.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing unless validateData passes. Then it shows a progress dialog and starts a new
     * thread that makes the API call off the UI thread. Each click that passes validation starts
     * its own thread.
     */
    View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            if (validateData() == true) {
                final ProgressDialog ringProgressDialog = new ProgressDialog(PasswdForgetActivity.this);
                Util.showProgress(ringProgressDialog, getResources().getString(R.string.progress_dialog_content));
                Thread t = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // The result is cast to Boolean and unboxed. true posts MSG_SUCCESS
                            // and false posts MSG_FAILED. A null result would throw
                            // NullPointerException on unboxing, which the generic catch turns into
                            // MSG_ERROR.
                            boolean ticket = (Boolean) ApiUtils.getObjectFromApi(new NewPwdTicketApi(PasswdForgetActivity.this, mAccount, mEmail));
                            if (ticket) {
                                mHandler.obtainMessage(MSG_SUCCESS).sendToTarget();
                            } else {
                                mHandler.obtainMessage(MSG_FAILED).sendToTarget();
                            }
                        } catch (UnknownHostException e) {
                            mHandler.obtainMessage(MSG_UNKNOWN_HOST).sendToTarget();
                        } catch (ErrorStateCodeException e) {
                            // State codes are compared as strings. "400" maps to MSG_EMAIL_ERROR,
                            // "403" to MSG_UNLOCK, and any other code to MSG_ERROR. These specific
                            // catches must stay ahead of catch (Exception) so they are reached.
                            if (e.getStateCode().equals(String.valueOf(400))) {
                                mHandler.obtainMessage(MSG_EMAIL_ERROR).sendToTarget();
                            } else if (e.getStateCode().equals(String.valueOf(403))) {
                                mHandler.obtainMessage(MSG_UNLOCK).sendToTarget();
                            } else {
                                mHandler.obtainMessage(MSG_ERROR).sendToTarget();
                            }
                        } catch (Exception e) {
                            mHandler.obtainMessage(MSG_ERROR).sendToTarget();
                        } finally {
                            // Runs on every path, including exceptions, so the progress dialog
                            // closes whatever the outcome.
                            ringProgressDialog.dismiss();
                        }
                    }

                });

                t.start();
            }

        }
    };

    void setupComponent() {
        Button submitButton = findViewById(R.id.submit);
        submitButton.setOnClickListener(submitListener);
    }

    /**
     * Static, and holds the activity weakly, so a message still queued does not keep a finished
     * activity reachable.
     */
    private static class PasswdForgetActivityHandler extends Handler {
        WeakReference<PasswdForgetActivity> mActivity;

        public PasswdForgetActivityHandler(PasswdForgetActivity activity) {
            mActivity = new WeakReference<PasswdForgetActivity>(activity);
        }

        private boolean isActivityAlive() {
            PasswdForgetActivity activity = mActivity.get();
            // All three conditions are needed. get() is null once the activity is collected, and
            // the other two checks stop dialogs from being shown on an activity that is closing.
            return (activity != null && !activity.isFinishing() && !activity.isDestroyed());
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity is finishing, destroyed or collected are
            // dropped silently.
            if (isActivityAlive()) {
                switch (msg.what) {
                    case MSG_SUCCESS:
                        mActivity.get().showAlertDialogAndFinish();
                        break;
                    case MSG_FAILED:
                        mActivity.get().showAlertDlg();
                        break;
                    case MSG_ERROR:
                        mActivity.get().showAlertDlg();
                        break;
                    case MSG_UNKNOWN_HOST: {
                        // For an unknown host, the device's connectivity picks the toast:
                        // connected means the server could not be reached, otherwise there is no
                        // network.
                        if (Util.isNetworkConnected(mActivity.get())) {
                            Toast.makeText(
                                    mActivity.get(),
                                    mActivity.get().getResources()
                                            .getString(R.string.cannot_connect_to_server_err), Toast.LENGTH_SHORT).show();
                        } else {
                            // alert use the internet connection not available
                            Toast.makeText(
                                    mActivity.get(),
                                    mActivity.get().getResources()
                                            .getString(R.string.no_network_des), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                    case MSG_EMAIL_ERROR:
                        // A 400 state gets its own message, separate from the generic failure
                        // dialog.
                        Util.showAlrtDlg(mActivity.get(), null,
                                mActivity.get().getResources()
                                        .getString(R.string.KEY_forget_pwd_api_fail_dialog));
                        break;
                    case MSG_UNLOCK: {
                        // A 403 state opens the AccountUnlock prompt instead of an error dialog.
                        AccountUnlock unLock = new AccountUnlock(mActivity.get());
                        unLock.show();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Shared by MSG_FAILED and MSG_ERROR. It cannot be cancelled, and its OK button has no
     * listener, so pressing OK only closes the dialog and the user stays on the form.
     */
    private void showAlertDlg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.pwd_reset_fail_title));
        builder.setMessage(getResources().getString(R.string.pwd_reset_fail_content));
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.ok_button), null);
        builder.show();
    }

    /**
     * Not cancellable, so back cannot dismiss it. The only way out is OK, which finishes the
     * activity and returns to the previous screen.
     */
    private void showAlertDialogAndFinish() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(R.string.KEY_forget_pwd_check_your_email);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok_button), (di, i) -> {
            finish();
        });

        alertDialogBuilder.show();
    }

    private boolean validateData() {
        final EditText editTextEmail = (EditText) findViewById(R.id.editTextEmail);
        EditText editTextAccount = (EditText) findViewById(R.id.editTextAccount);
        String email = editTextEmail.getText().toString().trim();
        String account = editTextAccount.getText().toString().trim();

        if (!isValidEmail(email)) {
            Util.showAlrtDlg(this, null,
                    getString(R.string.KEY_forget_pwd_email_input));
            return false;
        }

        if (TextUtils.isEmpty(account)) {
            Util.showAlrtDlg(this, null,
                    getString(R.string.KEY_forget_pwd_account_input));
            return false;
        }

        mEmail = email;
        mAccount = account;
        return true;
    }

    private boolean isValidEmail(String String) {
        // matches() requires the whole string to fit the address pattern, so extra text around an
        // address fails.
        return Patterns.EMAIL_ADDRESS.matcher(String).matches();
    }
}
