/*
 * Shows a dialog offering to unlock the user's login. Pressing Unlock starts a background thread
 * that sends the stored login id through ActUnlockApi, and the outcome is only written to the log.
 * Cancel just closes the dialog.
 */
package com.teltario.newaa.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.teltario.newaa.R;
import com.teltario.newaa.preference.Preference;
import com.teltario.newaa.util.Util;
import com.teltario.newaa.webservice.ApiUtils;
import com.teltario.newaa.webservice.api.account.ActUnlockApi;

import java.net.UnknownHostException;

public class AccountUnlock {
    Context mContext;

    /**
     * Package-private; the context is used for the dialog and for reading Preference.
     */
    AccountUnlock(Context context) {
        mContext = context;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getResources().getString(R.string.unlock_title));
        builder.setMessage(mContext.getResources().getString(R.string.login_err_d));
        builder.setPositiveButton(mContext.getResources().getString(R.string.unlock), clickListener);
        builder.setNegativeButton(mContext.getResources().getString(R.string.cancel_button), null);
        builder.show();
    }

    /**
     * Reads mContext only when clicked, by which time the constructor has set it.
     */
    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            // The request runs off the UI thread because Android forbids network calls on the main
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Preference preference = new Preference(mContext);
                        Boolean succeed = (Boolean) ApiUtils.getObjectFromApi(new ActUnlockApi(preference.getLoginId()));
                        if (succeed) {
                            Util.log("pwd unlock success");
                        } else {
                            Util.log("pwd unlock fail");
                        }
                    } catch (UnknownHostException e) {
                        Util.log("unlock fail:" + e.toString());
                    } catch (Exception e) {
                        Util.log("unlock fail:" + e.toString());
                    }
                }
            }).start();
        }
    };
}
