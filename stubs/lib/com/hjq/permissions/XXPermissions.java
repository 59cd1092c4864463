/*
 * Small stand-in for the XXPermissions library (com.hjq.permissions, not served by any registry),
 * used by home/MainActivity for the notification permission. Held permissions are reported at once;
 * the others are asked for through the activity (the platform's runtime permission request) and
 * the answer is reported to the callback.
 */
package com.hjq.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class XXPermissions {
    private final Context mContext;
    private final List<String> mPermissions = new ArrayList<>();

    private XXPermissions(Context context) {
        mContext = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(String... permissions) {
        for (String permission : Arrays.asList(permissions)) {
            if (!mPermissions.contains(permission)) {
                mPermissions.add(permission);
            }
        }
        return this;
    }

    /**
     * Granted permissions go to onGranted (all = none denied), denied ones to onDenied (never = the
     * user can no longer be asked). Permissions not held are asked for first when the context is an
     * activity.
     */
    public void request(OnPermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : mPermissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                denied.add(permission);
            }
        }
        if (denied.isEmpty() || !(mContext instanceof ComponentActivity)) {
            report(callback, granted, denied, false);
            return;
        }
        ComponentActivity activity = (ComponentActivity) mContext;
        ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register("XXPermissions#" + System.identityHashCode(this),
                new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> answer) -> {
                    launcher[0].unregister();
                    List<String> refused = new ArrayList<>();
                    boolean never = false;
                    for (String permission : denied) {
                        if (Boolean.TRUE.equals(answer.get(permission))) {
                            granted.add(permission);
                        } else {
                            refused.add(permission);
                            never |= !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                        }
                    }
                    report(callback, granted, refused, never);
                });
        launcher[0].launch(denied.toArray(new String[0]));
    }

    private static void report(OnPermissionCallback callback, List<String> granted, List<String> denied, boolean never) {
        if (callback == null) {
            return;
        }
        if (!granted.isEmpty()) {
            callback.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            callback.onDenied(denied, never);
        }
    }
}
