/*
 * Shows the account settings list, which holds one two-factor authentication row. getSelfUserInfo
 * runs on a background thread: it puts the new session token on the default API client, fetches
 * the user and builds the row from its enabled and edited flags. It then switches to the UI thread
 * to install a new adapter and the last-modified text. When the adapter reports a changed setting
 * through onMfaLastModifiedDateTimeReceived, the data is fetched again and an alert is shown.
 */
package com.teltario.newaa.account;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.ErrorStateCodeException;
import com.teltario.newaa.R;
import com.teltario.newaa.account.adapter.AccountSettingsAdapter;
import com.teltario.newaa.account.adapter.AccountSettingsItem;
import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.swagger.codegen.ApiException;
import com.teltario.newaa.swagger.codegen.Configuration;
import com.teltario.newaa.swagger.codegen.api.UserApi;
import com.teltario.newaa.swagger.codegen.auth.ApiKeyAuth;
import com.teltario.newaa.swagger.codegen.item.User;
import com.teltario.newaa.util.UiUtil;
import com.teltario.newaa.util.Util;

import java.util.ArrayList;
import java.util.List;

public class AccountSettingsActivity extends AppCompatActivity implements AccountSettingsAdapter.MfaLastModifiedDateTimeCallback {

    private RecyclerView recyclerView;
    private AccountSettingsAdapter adapter;
    private TextView textViewComment;
    /**
     * Replaced with a fresh list on each load rather than changed in place; each load also builds
     * a new adapter on it.
     */
    List<AccountSettingsItem> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_setting);
        setupToolbar();
        setupComponent();
        getSelfUserInfo();
    }

    public void setupToolbar() {
        UiUtil.setFullscreenMode(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.account_settings);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && !isTaskRoot()) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    void setupComponent() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        textViewComment = findViewById(R.id.textViewComment);
    }

    private void getSelfUserInfo() {
        new Thread(() -> {
            ((ApiKeyAuth) Configuration.getDefaultApiClient().getAuthentication("apiKey")).setApiKey(Preference.getNewSessionToken());
            UserApi userApi = new UserApi();
            try {
                User user = userApi.getSelf();

                items = new ArrayList<>();

                // Only "Y" or "y" counts as true; any other value, including null, gives false.
                boolean enabled2FA = "Y".equalsIgnoreCase(user.getEnabled2FA());
                boolean edited2FA = "Y".equalsIgnoreCase(user.getEdited2FA());
                items.add( new AccountSettingsItem(
                        getString(R.string.mfa_two_factor_authentication),
                        enabled2FA,
                        edited2FA));

                // The adapter and the comment text are only touched on the UI thread.
                runOnUiThread(() -> {
                    adapter = new AccountSettingsAdapter(AccountSettingsActivity.this, items);
                    adapter.setUpdateTimeCallback(AccountSettingsActivity.this);
                    recyclerView.setAdapter(adapter);

                    // If the user has no last-modified date, the comment text is left as it was.
                    if (user.getLastModifiedDate2FA() != null) {
                        textViewComment.setText(getString(R.string.mfa_last_modified_datetime) + Util.toLocalTime(user.getLastModifiedDate2FA()));
                    }
                });
            } catch (ApiException e) {
                e.printStackTrace();
                try {
                    // A dialog with code -9 appears only if handleHttpStatusCode throws
                    // ErrorStateCodeException; otherwise the failure is only printed.
                    Util.handleHttpStatusCode(e);
                } catch (ErrorStateCodeException errorStateCodeException) {
                    runOnUiThread(() -> Util.createErrorStateDlg(AccountSettingsActivity.this, String.valueOf(-9)));
                }
            }
        }).start();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            // The up arrow behaves the same as the back button.
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onMfaLastModifiedDateTimeReceived() {
        // getSelfUserInfo starts its own thread, so the reload does not block the alert shown
        // here.
        runOnUiThread(() -> {
            getSelfUserInfo();
            Util.showAlrtDlg(AccountSettingsActivity.this, null, getString(R.string.mfa_setting_has_been_updated));
        });
    }
}
