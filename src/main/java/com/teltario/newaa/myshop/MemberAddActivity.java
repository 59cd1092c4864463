/*
 * Screen for adding a member by first name, last name, email and mobile number. Tapping Add runs
 * the Saripaar validator over the annotated fields. On success it posts MSG_VALID to a handler,
 * which shows a progress dialog and calls MemberAddApi on a worker thread. The thread maps the
 * outcome or exception to one of the MSG_* codes and posts it back to the same handler, which
 * shows a dialog or toast on the UI thread. On success the activity ends with RESULT_OK.
 */
package com.teltario.newaa.myshop;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.teltario.newaa.ErrorStateCodeException;
import com.teltario.newaa.R;
import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.UiUtil;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.util.validator.annotation.ByteLength;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.myshop.MemberAddApi;
import com.teltario.newaa.webservice.item.account.RegisterResponseItem;
import com.teltario.newaa.webservice.item.companyinfo.MemberItem;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Order;

import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.List;

public class MemberAddActivity extends AppCompatActivity implements View.OnClickListener, Validator.ValidationListener {
    /**
     * Message codes shared by the validation callback, the worker thread and
     * MemberAddActivityHandler. Each code picks one branch in handleMessage.
     */
    private static final int MSG_SUCCESS = 0;
    private static final int MSG_FAILED = 1;
    private static final int MSG_ERROR = 2;
    private static final int MSG_UNKNOWN_HOST = 3;
    private static final int MSG_VALID = 4;
    private static final int MSG_STATE_CODE_ERROR = 5;

    @NotEmpty(messageResId = R.string.register_validate_not_empty)
    @ByteLength(max = 512)
    @Order(1)
    private TextInputEditText mEtFirstName;

    @NotEmpty(messageResId = R.string.register_validate_not_empty)
    @ByteLength(max = 512)
    @Order(2)
    private TextInputEditText mEtLastName;

    @NotEmpty(messageResId = R.string.register_validate_not_empty)
    @Email(messageResId = R.string.register_validate_incorrect_format)
    @ByteLength(max = 128)
    @Order(3)
    private TextInputEditText mEtEmail;

    /**
     * Only an emptiness check applies here, with no format or length rule.
     */
    @NotEmpty(messageResId = R.string.register_validate_not_empty)
    private TextInputEditText mEtMobileNumber;

    Button btAdd;
    Preference mPreference;
    private Toolbar mToolbar;

    private ProgressDialog mProgressDialog;

    /**
     * Created by init for this instance.
     */
    private Validator mValidator;

    private Handler mHandler;

    /**
     * Written by the worker thread in goToMemberAdd just before it posts MSG_STATE_CODE_ERROR,
     * then read by the handler for that message. It must therefore be assigned before the message
     * is sent.
     */
    private static RegisterResponseItem registerResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findViews must run before setupToolbar and init, because both use the view fields it
        // fills.
        setContentView(R.layout.activity_member_add);

        findViews();
        setupToolbar();
        init();
    }

    private void setupToolbar() {
        UiUtil.setFullscreenMode(this);
        mToolbar.setTitleTextAppearance(this, R.style.Toolbar_TitleText);
        setSupportActionBar(mToolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Shows the Up arrow and hides the title; onOptionsItemSelected maps that arrow's
            // android.R.id.home to a back press.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void findViews() {
        mToolbar = findViewById(R.id.toolbar);
        mEtFirstName = findViewById(R.id.et_first_name);
        mEtLastName = findViewById(R.id.et_last_name);
        mEtEmail = findViewById(R.id.et_email);
        mEtMobileNumber = findViewById(R.id.et_mobile_number);
        btAdd = findViewById(R.id.bt_add);
    }

    private void init() {
        mPreference = new Preference(this);
        mProgressDialog = new ProgressDialog(this);

        // The validator reflects over this activity's annotated fields and reports back through
        // the listener set on the next line.
        mValidator = new Validator(this);
        mValidator.setValidationListener(this);

        btAdd.setOnClickListener(this);
        // Created on the main thread, so the handler uses the main looper and messages posted from
        // the worker thread are handled on the UI thread.
        mHandler = new MemberAddActivityHandler(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_add:
                // Validation calls back synchronously into onValidationSucceeded or
                // onValidationFailed; nothing is sent until the fields pass.
                mValidator.validate();
                break;
            default: break;
        }
    }

    @Override
    public void onValidationSucceeded() {
        // Routing through the handler rather than calling goToMemberAdd directly keeps every step
        // of the add flow in one message switch.
        mHandler.obtainMessage(MSG_VALID).sendToTarget();
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        for (ValidationError error : errors) {
            // For these TextInputEditText fields the error is shown inline under the field. A
            // toast is the fallback only for views that are not EditText.
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);

            // Display error message
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    private class MemberAddActivityHandler extends Handler {
        /**
         * Holds the activity weakly, and each message is dropped once the activity has been
         * collected.
         */
        private WeakReference<MemberAddActivity> mActivity;

        public MemberAddActivityHandler(MemberAddActivity activity) {
            this.mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (isActivityAlive()) {
                MemberAddActivity activity = mActivity.get();
                switch (msg.what) {
                    // The dialog cannot be cancelled, so the result is set and the activity
                    // finished only when the user taps OK.
                    case MSG_SUCCESS : showAlertDlg(activity, R.string.register_success,
                            R.string.register_success_msg, (dialog, which) -> {
                                setResult(RESULT_OK);
                                finish();
                            });
                        break;
                    // Messages posted by goToMemberAdd carry no obj, so these toasts appear only
                    // when some sender attaches a text.
                    case MSG_FAILED :
                        if (msg.obj != null) {
                            Toast.makeText(
                                    activity, msg.obj.toString(),
                                    Toast.LENGTH_SHORT).show();
                        }
                        // falls through
                    case MSG_ERROR :
                        if (msg.obj != null) {
                            Toast.makeText(
                                    activity, msg.obj.toString(),
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case MSG_UNKNOWN_HOST :
                        // The same UnknownHostException gives different text depending on whether
                        // the device has a network at all. Connected means the server could not be
                        // reached; not connected means no network.
                        if (Util.isNetworkConnected(activity)) {
                            Toast.makeText(
                                    activity, mActivity.get().getResources().getString(R.string.cannot_connect_to_server_err),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(
                                    activity, mActivity.get().getResources().getString(R.string.no_network_des),
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case MSG_VALID:
                        goToMemberAdd();
                        break;
                    case MSG_STATE_CODE_ERROR:
                        // Relies on registerResponse having been filled by the
                        // ErrorStateCodeException branch before this message was posted.
                        Toast.makeText(
                                activity, registerResponse.getMessage(),
                                Toast.LENGTH_SHORT).show();
                        break;
                    default:break;
                }
            }
        }

        private void goToMemberAdd() {
            Util.showProgress(mProgressDialog, getResources().getString(R.string.progress_dialog_content));
            // The network call runs off the UI thread; every outcome goes back to the UI only as a
            // handler message.
            new Thread(() -> {
                try {
                    MemberItem memberItem = getMemberItem();

                    // The API result is cast to Boolean. True posts MSG_SUCCESS; false posts
                    // MSG_FAILED.
                    Boolean result = (Boolean) ApiUtils.getObjectFromApi(new MemberAddApi(MemberAddActivity.this,
                            memberItem, String.valueOf(Preference.getCompanyNo())));

                    if (result) {
                        mHandler.obtainMessage(MSG_SUCCESS).sendToTarget();
                    } else {
                        mHandler.obtainMessage(MSG_FAILED).sendToTarget();
                    }
                } catch (UnknownHostException uhe) {
                    mHandler.obtainMessage(MSG_UNKNOWN_HOST).sendToTarget();
                } catch (ErrorStateCodeException esce) {
                    // The error body is turned into JSON and mapped onto RegisterResponseItem,
                    // whose message the handler later shows.
                    String jsonMsg = Util.ParseStringToJson(esce.getResult());
                    registerResponse = new Gson().fromJson(jsonMsg, RegisterResponseItem.class);
                    mHandler.obtainMessage(MSG_STATE_CODE_ERROR).sendToTarget();
                } catch (Exception e) {
                    mHandler.obtainMessage(MSG_ERROR).sendToTarget();
                } finally {
                    // Runs on every path, success or exception, so the progress dialog shown in
                    // goToMemberAdd is always dismissed.
                    mProgressDialog.dismiss();
                }
            }).start();
        }

        private boolean isActivityAlive() {
            MemberAddActivity activity = mActivity.get();
            return activity != null && !activity.isFinishing() && !activity.isDestroyed();
        }

        private void showAlertDlg(MemberAddActivity activity, int titleID, int messageID, DialogInterface.OnClickListener listener) {
            // The dialog is built on the weakly held activity, which handleMessage has just
            // checked is still present.
            new AlertDialog.Builder(mActivity.get())
                    .setTitle(activity.getResources().getString(titleID))
                    .setMessage(activity.getResources().getString(messageID))
                    .setCancelable(false)
                    .setPositiveButton(
                            activity.getResources().getString(R.string.ok_button), listener).show();
        }
    }

    /**
     * Called on the worker thread. It reads the four fields with leading and trailing spaces
     * trimmed, then always sets email notice to "Y" and marks the new member as not the owner.
     */
    private MemberItem getMemberItem() {
        MemberItem memberItem = new MemberItem();
        memberItem.setFirstName(mEtFirstName.getText().toString().trim());
        memberItem.setLastName(mEtLastName.getText().toString().trim());
        memberItem.setEmail(mEtEmail.getText().toString().trim());
        memberItem.setMobilephone(mEtMobileNumber.getText().toString().trim());
        memberItem.setEmailNotice("Y");
        memberItem.setIsOwner(false);
        return memberItem;
    }
}
