/*
 * Lets the user delete their account. A checkbox enables the delete button, the button opens a
 * confirmation dialog, and OK shows a progress bar and submits the owner as a member edit with
 * status "N" through MemberManagementFetcher. onFetchOwnerEditFinish handles the success path: it
 * unsubscribes from the news topic, logs out, opens the country's privacy page in a browser,
 * releases four database helpers and clears all preferences. onFetchOwnerEditFail hides the
 * progress bar and shows the server message. The network warning banner is refreshed when the
 * screen is created and after either outcome.
 */
package com.teltario.newaa.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.teltario.newaa.R;
import com.teltario.newaa.myshop.MemberManagementFetcher;
import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.UiUtil;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.database.ClockInDataBaseHelper;
import com.teltario.newaa.webservice.database.DataBaseHelper;
import com.teltario.newaa.webservice.database.OfflineDbHelper;
import com.teltario.newaa.webservice.database.TaskUploadDbHelper;
import com.teltario.newaa.webservice.item.DeleteAccountWebsiteItem;
import com.teltario.newaa.webservice.item.account.RegisterResponseItem;
import com.teltario.newaa.webservice.item.companyinfo.MemberItem;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Acts as the click listener of both the cancel and the delete button.
 */
public class AccountDeleteActivity extends AppCompatActivity implements View.OnClickListener {
    private Button mCancel;
    private Button mDeleteAccount;
    private CheckBox mCheckBox;

    private ProgressBar mProgressBarLoading;

    /**
     * Holds only the last name, first name, user number and the status sent in the deletion
     * request.
     */
    private MemberItem mOwnerInfoItem;
    private MemberManagementFetcher mMemberManagementFetcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_delete);
        setupToolbar();
        setupComponent();

        updateGlobalWarning();
    }

    public void setupToolbar() {
        UiUtil.setFullscreenMode(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The up arrow is shown only when another activity lies below this one in the task.
        if (actionBar != null && !isTaskRoot()) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    void setupComponent() {
        mCheckBox = findViewById(R.id.checkBox);
        mDeleteAccount = findViewById(R.id.btnDeleteAccount);
        mDeleteAccount.setOnClickListener(this);
        mCancel = findViewById(R.id.btnCancel);
        mCancel.setOnClickListener(this);

        mProgressBarLoading = findViewById(R.id.progress_point_loading);
        mProgressBarLoading.setVisibility(View.GONE);
    }

    private void updateGlobalWarning() {
        boolean isNetworkConnected = com.teltario.newaa.util.Util.isNetworkConnected(this);

        // With no network, the warning banner is shown with the no-network text; with a network,
        // the banner is hidden.
        if (isNetworkConnected) {

            com.teltario.newaa.util.Util.toggleView(findViewById(R.id.network_warning), false);

        } else { // !isNetworkConnected
            com.teltario.newaa.util.Util.toggleView(findViewById(R.id.network_warning), true);

            ((TextView) findViewById(R.id.global_warning_text)).setText(R.string.no_network_err);

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancel:
                finish();
                break;
            case R.id.btnDeleteAccount:
                showAlertDlg();
                break;
        }
    }

    /**
     * Keeps the delete button enabled exactly while the checkbox is checked.
     */
    public void onCheckboxClicked(View view) {
        // Is the view now checked?
        boolean checked = ((CheckBox) view).isChecked();

        // Check which checkbox was clicked
        switch (view.getId()) {
            case R.id.checkBox:
                if (checked) {
                    mDeleteAccount.setEnabled(true);
                }
                else {
                    mDeleteAccount.setEnabled(false);
                }
                break;
        }
    }

    public void onFetchOwnerEditFinish() {
        mProgressBarLoading.setVisibility(View.GONE);
        updateGlobalWarning();
        // The topic name comes from Util.getNewsChannel, so the device stops getting pushes on
        // that channel.
        String tpoc = Util.getNewsChannel();
        FirebaseMessaging.getInstance().unsubscribeFromTopic(tpoc);
        Util.logOut(this);

        // getUrl runs before Preference.clearAll, because it reads the country and the stored
        // website list, which clearing would erase.
        String url = getUrl(Preference.getCountry());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);

        DataBaseHelper.getDb(this).releaseDb();
        ClockInDataBaseHelper.getDb(this).releaseDb();
        OfflineDbHelper.getDb(this).releaseDb();
        TaskUploadDbHelper.getDb(this).releaseDb();
        Preference.clearAll();
    }

    /**
     * Hides the progress bar so the user can try again; a toast appears only when the reply
     * carries a message.
     */
    public void onFetchOwnerEditFail(RegisterResponseItem item) {
        mProgressBarLoading.setVisibility(View.GONE);
        updateGlobalWarning();
        if (item != null && item.getMessage() != null) {
            Toast.makeText(AccountDeleteActivity.this, item.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void onDeleteAccount() {
        mOwnerInfoItem = new MemberItem();
        mOwnerInfoItem.setLastName(Preference.getLastName());
        mOwnerInfoItem.setFirstName(Preference.getFirstName());
        mOwnerInfoItem.setUserNo(Preference.getUserNo());
        // Status "N" is what marks the account for deletion in this request.
        mOwnerInfoItem.setStatus("N");

        mMemberManagementFetcher = new MemberManagementFetcher(this, mOwnerInfoItem, true);
        mMemberManagementFetcher.fetchMemberEdit();
    }

    void showAlertDlg() {
        //Adding dialog box before deleting user's profile
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.KEY_delete_account_redirect_asus_website));
        // The dialog cannot be dismissed by back or an outside tap, and it has no negative button,
        // so OK is the only way to close it.
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.ok_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mProgressBarLoading.setVisibility(View.VISIBLE);
                        onDeleteAccount();
                    }
                });
        builder.show();
    }

    /**
     * Parses the stored JSON list and returns the privacy URL of the first entry whose country
     * code equals countryCode exactly. If nothing matches, it returns the global address.
     */
    private String getUrl(String countryCode) {
        String jsonString = Preference.getDeleteAccountWebsiteList();
        Type listType = new TypeToken<List<DeleteAccountWebsiteItem>>() {}.getType();
        List<DeleteAccountWebsiteItem> items = new Gson().fromJson(jsonString, listType);
        // Gson gives null for the default "" (the remote list never arrived): use the global URL.
        for (DeleteAccountWebsiteItem item: items == null ? new java.util.ArrayList<DeleteAccountWebsiteItem>() : items) {
            if (countryCode.equals(item.getCountryCode())) {
                return item.getPrivacyUrl();
            }
        }

        return "https://privacy.vendor.example/pi/global/privacy";
    }
}
