/*
 * On API level 35 and above, draws the activity behind the system bars and pads the toolbar's top
 * by the status bar inset so the bar does not cover it. Earlier versions are left unchanged.
 */
package com.teltario.newaa.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import com.teltario.newaa.R;

public class UiUtil {

    public static void setFullscreenMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View rootView = activity.getWindow().getDecorView();
            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            rootView.setOnApplyWindowInsetsListener((v, insets) -> {
                // The layout must contain R.id.toolbar, or this throws on each inset pass.
                View toolBar = activity.findViewById(R.id.toolbar);
                toolBar.setPadding(
                        toolBar.getPaddingLeft(),
                        insets.getSystemWindowInsetTop(),
                        toolBar.getPaddingRight(),
                        toolBar.getPaddingBottom()
                );
                // Consuming the insets keeps child views from applying them a second time.
                return insets.consumeSystemWindowInsets();
            });
        }
    }

}
