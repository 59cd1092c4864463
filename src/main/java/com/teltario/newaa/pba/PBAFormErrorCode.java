/*
 * Turns a server message code into a message from the app's string resources. The table of ten
 * codes is rebuilt on every call, and an unknown or null code gives an empty string.
 */
package com.teltario.newaa.pba;

import android.content.Context;

import com.teltario.newaa.R;

import java.util.HashMap;
import java.util.Map;

public class PBAFormErrorCode {
    public static String getErrorMsg(String errorCode, Context context) {
        /**
         * Use this method to get internationalized message
         */
        Map<String, String> errorMap = new HashMap<String, String>();
        // Each code maps to its own string resource, read through the given context so the text
        // follows the current locale.
        errorMap.put("pb.form.event.3", context.getResources().getString(R.string.pba_form_error_msg_3));
        errorMap.put("pb.form.event.4", context.getResources().getString(R.string.pba_form_error_msg_4));
        errorMap.put("pb.form.event.7", context.getResources().getString(R.string.pba_form_error_msg_7));
        errorMap.put("pb.form.event.8", context.getResources().getString(R.string.pba_form_error_msg_8));
        errorMap.put("pb.form.event.9", context.getResources().getString(R.string.pba_form_error_msg_9));
        errorMap.put("pb.form.event.10", context.getResources().getString(R.string.pba_form_error_msg_10));
        errorMap.put("pb.form.event.11", context.getResources().getString(R.string.pba_form_error_msg_11));
        errorMap.put("pb.form.event.12", context.getResources().getString(R.string.pba_form_error_msg_12));
        errorMap.put("pb.form.event.13", context.getResources().getString(R.string.pba_form_error_msg_13));
        errorMap.put("pb.form.event.14", context.getResources().getString(R.string.pba_form_error_msg_14));

        if (errorMap.containsKey(errorCode)) {
            return errorMap.get(errorCode);
        } else {
            return "";
        }
    }
}
