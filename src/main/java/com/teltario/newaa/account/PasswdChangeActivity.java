/*
 * Lets a signed-in user change their password. The three fields are checked locally first, then
 * PasswdChangeApi runs on a background thread and the outcome comes back to the main thread
 * through a Handler as one of six message codes. onCreate sets up the toolbar, then the views and
 * listeners, then the handler, which must exist before any submit because the worker thread posts
 * to it. The success dialog logs the user out when it is confirmed; a 400 response marks the old
 * password as wrong, and other failures show a toast or a status-code dialog.
 */
package com.teltario.newaa.account;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.teltario.newaa.ErrorStateCodeException;
import com.teltario.newaa.R;
import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.UiUtil;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.account.PasswdChangeApi;
import com.teltario.newaa.webservice.item.account.PasswdChangeItem;

import java.net.UnknownHostException;

public class PasswdChangeActivity extends AppCompatActivity implements View.OnClickListener {
    private final static String LOG_TAG = "iChannel";
    private final static boolean LOG_ENABLED = true;

    private Button mSubmit;
    private EditText mOldPwd;
    private EditText mNewPwd;
    private EditText mConfirmPwd;
    private PasswdChangeItem mPwdChangeResult;
    /**
     * Written and read only on the worker thread; the main thread learns the result only through
     * the handler message.
     */
    private boolean mPwdChangeResultBool;
    TextView mForgetPwd;
    private Handler mHandler;
    private ImageButton mPwdVisible;

    /**
     * Codes posted by the thread in changePassWord and dispatched in setHandler.
     * MSG_STATE_CODE_ERROR carries the HTTP code in obj, and MSG_ERROR carries the exception
     * message.
     */
    private static final int MSG_SUCCESS = 0;
    private static final int MSG_FAILED = 1;
    private static final int MSG_ERROR = 2;
    private static final int MSG_UNKNOWN_HOST = 3;
    private static final int MSG_PWD_ERR = 4;
    private static final int MSG_STATE_CODE_ERROR = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.pwd_change);

        this.setupToolbar();
        this.setupComponent();
        this.setHandler();
    }

    /**
     * The up arrow appears only when this activity is not the root of its task, so there is a
     * screen to go back to.
     */
    public void setupToolbar() {
        UiUtil.setFullscreenMode(this);
        final Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);

        ActionBar ab = this.getSupportActionBar();
        if (ab != null) {
            if (!this.isTaskRoot()) {
                ab.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    void setupComponent() {
        this.mSubmit = (Button) this.findViewById(R.id.submit);
        this.mOldPwd = (EditText) this.findViewById(R.id.oldPwd);
        this.mNewPwd = (EditText) this.findViewById(R.id.newPwd);
        this.mConfirmPwd = (EditText) this.findViewById(R.id.confirmPwd);
        this.mPwdVisible = (ImageButton) this.findViewById(R.id.eye);

        this.mSubmit.setOnClickListener(this);
        this.mPwdVisible.setOnClickListener(this);

        // Typing in the old-password field clears any earlier error and shows the eye button
        // again, which MSG_PWD_ERR hides.
        this.mOldPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                PasswdChangeActivity.this.mOldPwd.setError(null);
                PasswdChangeActivity.this.mPwdVisible.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        this.mForgetPwd = (TextView) this.findViewById(R.id.forgetPwd);
        // Underlined so it reads as a link; a tap goes to onForgetPwdClick.
        this.mForgetPwd.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        this.mForgetPwd.setOnClickListener(this);
    }

    private void setHandler() {
        // Handler() with no Looper argument binds to the looper of the current thread, which is
        // the main thread during onCreate, so handleMessage can touch views.
        this.mHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case MSG_SUCCESS:
                        PasswdChangeActivity.this.showAlertDlg();
                        break;

                    case MSG_FAILED:
                        Toast.makeText(
                                PasswdChangeActivity.this,
                                PasswdChangeActivity.this.getResources().getString(
                                        R.string.pwd_change_error), Toast.LENGTH_SHORT).show();
                        break;

                    case MSG_ERROR:
                        if (LOG_ENABLED)
                            Util.log("change password fail caused by" + String.valueOf(msg.obj));
                        Toast.makeText(
                                PasswdChangeActivity.this,
                                PasswdChangeActivity.this.getResources().getString(
                                        R.string.pwd_change_error), Toast.LENGTH_SHORT).show();
                        break;

                    case MSG_UNKNOWN_HOST:
                        // The same message code gets different text: when online, the server could
                        // not be reached; when offline, the changed_pwd_err string is shown.
                        if (Util.isNetworkConnected(PasswdChangeActivity.this)) {
                            Toast.makeText(
                                    PasswdChangeActivity.this,
                                    PasswdChangeActivity.this.getResources().getString(R.string.cannot_connect_to_server_err),
                                    Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(
                                    PasswdChangeActivity.this,
                                    PasswdChangeActivity.this.getResources().getString(R.string.changed_pwd_err),
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case MSG_PWD_ERR:
                        // The eye button stays hidden while the error is shown, and the
                        // TextWatcher brings it back on the next edit.
                        PasswdChangeActivity.this.mPwdVisible.setVisibility(View.INVISIBLE);
                        PasswdChangeActivity.this.mOldPwd.setError(
                                PasswdChangeActivity.this.getResources().getString(R.string.pwd_not_match));
                        break;

                    case MSG_STATE_CODE_ERROR:
                        // obj is the boxed status code sent from the worker thread.
                        Util.createHttpStatusCodeErrorDialog(PasswdChangeActivity.this, (Integer)msg.obj);

                        break;
                }
            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                this.onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.eye:
                this.onEyeClick();
                break;

            case R.id.forgetPwd:
                this.onForgetPwdClick();
                break;

            case R.id.submit:
                this.onSubmitClick();
                break;
        }
    }

    /**
     * Every check runs before the early return, so each invalid field gets its own error. For
     * example, new "abc" with confirmation "ab" marks both as too short, and the mismatch check
     * then replaces the confirmation's message with pwd_not_match.
     */
    private void onSubmitClick() {
        boolean isOk = true;
        String oldPwd = this.mOldPwd.getText().toString();
        String newPwd = this.mNewPwd.getText().toString();
        String confirmPwd = this.mConfirmPwd.getText().toString();
        if (oldPwd.length() == 0) {
            this.mOldPwd.setError(
                    this.getResources().getString(R.string.pwd_empty));
            isOk = false;
        }

        // Lengths from 4 to 13 inclusive pass; the old password only has to be non-empty.
        if (this.mNewPwd.length() < 4 || this.mNewPwd.length() > 13) {
            this.mNewPwd.setError(
                    this.getResources().getString(R.string.pwd_hint));
            isOk = false;
        }

        if (this.mConfirmPwd.length() < 4 || this.mConfirmPwd.length() > 13) {
            this.mConfirmPwd.setError(
                    this.getResources().getString(R.string.pwd_hint));
            isOk = false;
        }

        if (!newPwd.equals(confirmPwd)) {
            this.mConfirmPwd.setError(
                    this.getResources().getString(R.string.pwd_not_match));
            isOk = false;
        }

        if (!isOk) return;

        // A Preference is constructed before the static getLoginId is read; the instance itself is
        // not kept.
        new Preference(this);

        this.changePassWord(Preference.getLoginId(), oldPwd, newPwd);
    }

    private void onEyeClick() {
        // Only the exact CLASS_TEXT|VARIATION_PASSWORD type is switched to plain text; any other
        // input type is set to hidden password, and the icon is updated to match.
        if (this.mOldPwd.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            this.mOldPwd.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_NORMAL);
            this.mPwdVisible.setImageResource(R.drawable.eye);
        } else {
            this.mOldPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
            );
            this.mPwdVisible.setImageResource(R.drawable.eye_slash);
        }
        // Setting the typeface again after setInputType keeps the same font in both modes, since a
        // password input type can switch the field to monospace.
        this.mOldPwd.setTypeface(Typeface.SANS_SERIF);
    }

    private void onForgetPwdClick() {
        Intent link = new Intent();
        link.setClass(this, PasswdForgetActivity.class);

        // Passes the stored user id and logout=true to PasswdForgetActivity.
        link.putExtra("account", Preference.getUserId());
        link.putExtra("logout", true);
        startActivity(link);
    }

    /**
     * Shows a non-cancelable spinner, then makes the API call off the main thread. Every outcome
     * is posted to mHandler, and the spinner is dismissed at the end of run.
     */
    private void changePassWord(final String account, final String oldPwd, final String newPwd) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        this.showProgress(progressDialog);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The result is cast to boolean, so a result of any other type throws and is
                    // reported as MSG_ERROR by the last catch.
                    mPwdChangeResultBool = (boolean) ApiUtils.getObjectFromApi(
                            new PasswdChangeApi(PasswdChangeActivity.this,
                                    account,
                                    oldPwd,
                                    newPwd));

                    // When the API returns false, MSG_FAILED is posted so the user sees an error.
                    if (mPwdChangeResultBool) {
                        mHandler.obtainMessage(MSG_SUCCESS).sendToTarget();
                    } else {
                        mHandler.obtainMessage(MSG_FAILED).sendToTarget();
                    }
                } catch (UnknownHostException e) {
                    mHandler.obtainMessage(MSG_UNKNOWN_HOST).sendToTarget();
                } catch (ErrorStateCodeException e) {
                    // The state code arrives as a string. A 400 is reported as a wrong old
                    // password on that field; any other code is shown in the status-code dialog.
                    int stateCode =  Integer.parseInt(e.getStateCode());
                    if (stateCode == 400)
                        mHandler.obtainMessage(MSG_PWD_ERR).sendToTarget();
                    else
                        mHandler.obtainMessage(MSG_STATE_CODE_ERROR, stateCode).sendToTarget();
                } catch (Exception e) {
                    // Any other failure shows the generic pwd_change_error toast; the stack trace
                    // is only printed.
                    mHandler.obtainMessage(MSG_ERROR, e.getMessage()).sendToTarget();
                    e.printStackTrace();
                }

                progressDialog.dismiss();
            }
        }).start();
    }

    /**
     * Made non-cancelable so the user cannot dismiss it while the request is running.
     */
    private void showProgress(ProgressDialog mProgressDialog) {
        mProgressDialog.setMessage(this.getResources().getString(R.string.progress_dialog_content));
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Shown only on success. It cannot be cancelled, so the only way out is OK, which calls
     * Util.logOut.
     */
    void showAlertDlg() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(this.getResources().getString(R.string.pwd_reset));
        alertDialog.setMessage(this.getResources().getString(R.string.pwd_reset_content));
        alertDialog.setCancelable(false);

        alertDialog.setPositiveButton(this.getResources().getString(R.string.ok_button),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Util.logOut(PasswdChangeActivity.this);
                    }
                });

        alertDialog.show();
    }
}
