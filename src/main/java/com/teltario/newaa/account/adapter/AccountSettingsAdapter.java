/*
 * Binds each AccountSettingsItem to a row whose switch takes its checked and enabled state from
 * the item. A click on the switch calls update2FA with the switch's new checked state. update2FA
 * runs UserApi.updateMfa on a new thread and, on success, calls the registered callback from that
 * same worker thread. On ApiException it flips the switch back on the UI thread and shows a
 * status-code dialog when Util.handleHttpStatusCode throws. The context given must be an Activity,
 * because the failure path casts it.
 */
package com.teltario.newaa.account.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.ErrorStateCodeException;
import com.teltario.newaa.R;
import com.teltario.newaa.swagger.codegen.ApiException;
import com.teltario.newaa.swagger.codegen.api.UserApi;
import com.teltario.newaa.swagger.codegen.item.User;
import com.teltario.newaa.util.Util;

import java.util.List;

/**
 * Rows of the account settings screen: a title and a switch for two-factor sign-in. Tapping the
 * switch sends the new setting with UserApi.updateMfa on a worker thread; when the server has
 * taken it, the callback runs (on that thread). A refused change puts the switch back.
 */
public class AccountSettingsAdapter extends RecyclerView.Adapter<AccountSettingsAdapter.ViewHolder> {
    private Context mContext;
    private List<AccountSettingsItem> mItems;
    /**
     * Optional; while null, a successful update is not reported.
     */
    private MfaLastModifiedDateTimeCallback mUpdateTimeCallback;

    public interface MfaLastModifiedDateTimeCallback {
        void onMfaLastModifiedDateTimeReceived();
    }

    public AccountSettingsAdapter(Context context, List<AccountSettingsItem> items) {
        mContext = context;
        mItems = items;
    }

    public void setUpdateTimeCallback(MfaLastModifiedDateTimeCallback callback) {
        mUpdateTimeCallback = callback;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_account_settings, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AccountSettingsItem item = mItems.get(position);
        holder.mTitle.setText(item.getTitle());
        holder.mSwitch.setChecked(item.isEnabled2FA());
        // edited2FA decides whether the switch can be toggled at all; a disabled switch takes no
        // clicks, so no update is sent for it.
        holder.mSwitch.setEnabled(item.isEdited2FA());
        // A click, not a checked-change listener, so binding a recycled row sends nothing.
        holder.mSwitch.setOnClickListener(v -> update2FA(holder.mSwitch, holder.mSwitch.isChecked()));
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return mItems == null ? 0 : mItems.size();
    }

    private void update2FA(SwitchCompat switchView, boolean enabled) {
        new Thread(() -> {
            try {
                // The server gets "Y" or "N" rather than a boolean.
                new UserApi().updateMfa(new User().enabled2FA(enabled ? "Y" : "N"));
                // Runs on the worker thread, so a callback that changes views must move to the UI
                // thread itself.
                if (mUpdateTimeCallback != null) {
                    mUpdateTimeCallback.onMfaLastModifiedDateTimeReceived();
                }
            } catch (ApiException e) {
                e.printStackTrace();
                Activity activity = (Activity) mContext;
                // By now the switch already shows the refused value, so this puts back the state
                // it had before the click.
                activity.runOnUiThread(() -> switchView.setChecked(!enabled));
                try {
                    // handleHttpStatusCode signals that a dialog is due by throwing; the dialog is
                    // posted only in that case.
                    Util.handleHttpStatusCode(e);
                } catch (ErrorStateCodeException errorStateCodeException) {
                    activity.runOnUiThread(() -> Util.createHttpStatusCodeErrorDialog(activity, e.getCode()));
                }
            }
        }).start();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTitle;
        SwitchCompat mSwitch;

        ViewHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.tv_title);
            mSwitch = itemView.findViewById(R.id.switch_2fa);
        }
    }
}
