/*
 * Screen for editing an existing member. It is started with the member serialized as JSON under
 * the "MEMBER_ITEM" extra, and the four text fields are filled from it. Save writes the edited
 * text back into that same MemberItem and starts an edit request through MemberManagementFetcher
 * with false as its third argument. The public onFetchMemberEdit* methods close the screen on
 * success or after a failure toast.
 */
package com.teltario.newaa.myshop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.teltario.newaa.R;
import com.teltario.newaa.util.UiUtil;
import com.teltario.newaa.webservice.item.account.RegisterResponseItem;
import com.teltario.newaa.webservice.item.companyinfo.MemberItem;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;

public class MemberEditActivity extends AppCompatActivity implements View.OnClickListener {
    private static final int MSG_SUCCESS = 0;
    private static final int MSG_ERR = 2;
    private static final int MSG_SUCCESS_EDIT = 3;
    private static final int MSG_SUCCESS_DELETE=4;
    private static final int MSG_STATE_CODE_ERROR = 5;
    private static RegisterResponseItem mApiResponse;

    TextInputEditText mFirstName;
    TextInputEditText mLastName;
    TextInputEditText mEmail;
    TextInputEditText mMobilePhone;

    Button btCancel;
    Button btSave;

    private Toolbar mToolbar;
    MemberItem mMemberItem;

    private Handler mHandler;
    private MemberManagementFetcher mMemberManagementFetcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_edit);
        findViews();
        setupToolbar();
        Init();
    }

    private void setupToolbar() {
        UiUtil.setFullscreenMode(this);
        mToolbar.setTitleTextAppearance(this, R.style.Toolbar_TitleText);
        setSupportActionBar(mToolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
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
        // findViews must run before Init, which fills these fields from the intent.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        btCancel = findViewById(R.id.bt_cancel);
        btSave = findViewById(R.id.bt_save);
        mFirstName = findViewById(R.id.et_first_name);
        mLastName = findViewById(R.id.et_last_name);
        mEmail = findViewById(R.id.et_email);
        mMobilePhone = findViewById(R.id.et_mobile_number);
    }

    private void Init() {
        btCancel.setOnClickListener(this);
        btSave.setOnClickListener(this);

        // The "MEMBER_ITEM" extra must be present. Gson returns null for a null string, and the
        // setText calls below would then throw.
        mMemberItem = new Gson().fromJson(getIntent().getStringExtra("MEMBER_ITEM"), MemberItem.class);
        mFirstName.setText(mMemberItem.getFirstName());
        mLastName.setText(mMemberItem.getLastName());
        mEmail.setText(mMemberItem.getEmail());
        mMobilePhone.setText(mMemberItem.getMobilephone());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_cancel:
                onBackPressed();
                break;
            case R.id.bt_save:
                // The field text is copied as typed, without trimming, into the MemberItem parsed
                // in Init. Any properties not shown on screen keep their original values.
                mMemberItem.setLastName(mLastName.getText().toString());
                mMemberItem.setFirstName(mFirstName.getText().toString());
                mMemberItem.setEmail(mEmail.getText().toString());
                mMemberItem.setMobilephone(mMobilePhone.getText().toString());

                // A new fetcher is created on each Save tap, replacing the previous one.
                mMemberManagementFetcher = new MemberManagementFetcher(this, mMemberItem, false);
                mMemberManagementFetcher.fetchMemberEdit();
                break;
            default:break;
        }
    }

    public void onFetchMemberEditFinish() {
        finish();
    }

    /**
     * Shows msg.obj as a toast only when both the message and its obj are non-null, then finishes
     * in either case.
     */
    public void onFetchMemberEditFail(Message msg) {
        if (msg != null && msg.obj != null) {
            Toast.makeText(this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    /**
     * Same ending as the Message overload, but the text comes from a parsed API response. Nothing
     * is shown when the response or its message is null.
     */
    public void onFetchMemberEditFail(RegisterResponseItem apiResponse) {
        if (apiResponse != null && apiResponse.getMessage() != null) {
            Toast.makeText(this, apiResponse.getMessage(), Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
