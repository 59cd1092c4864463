/*
 * Hides or shows the soft keyboard for the view that currently has focus in an activity's window,
 * printing and swallowing any exception.
 */
package com.teltario.newaa.util;

import android.app.Activity;
import android.view.inputmethod.InputMethodManager;

public class KeyBoardController {
    public static void closeKeyBoard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);
            // getCurrentFocus returns null when no view has focus; the resulting
            // NullPointerException is caught, so the call then does nothing.
            imm.hideSoftInputFromWindow(activity.getWindow().getCurrentFocus().getWindowToken(),0);
            activity.getWindow().getCurrentFocus().clearFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showKeyBoard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);
            imm.showSoftInput(activity.getWindow().getCurrentFocus(), InputMethodManager.SHOW_FORCED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
