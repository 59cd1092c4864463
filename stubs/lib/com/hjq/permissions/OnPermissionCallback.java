/*
 * Small stand-in for the XXPermissions library's callback (com.hjq.permissions, not served by any
 * registry), implemented by home/MainActivity for the notification permission.
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /**
     * Called with the granted permissions; all is true when every requested one is granted.
     */
    void onGranted(List<String> permissions, boolean all);

    /**
     * Called with the denied permissions; never is true when the user can no longer be asked.
     */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
