/*
 * Converts an SN status code from the server into its localized description from the activity's
 * string resources, inserting the buffer-day count into the three messages that take one.
 */
package com.teltario.newaa.util;

import android.app.Activity;

import com.teltario.newaa.R;

import java.util.HashMap;
import java.util.Map;

public class CodeMapper {
        /**
         * 取得SN狀態碼文字敘述
         */
        public static String getSnStatusText(String StatusCode, String bufferDays, Activity activity) {
                // The map is rebuilt on every call, reading all seventeen strings each time, so
                // activity must be non-null.
                Map<String, String> snStatusCodeMap = new HashMap<>();
                String description = "";

                // A null bufferDays becomes an empty string so the formatted messages don't show
                // the text null; an empty value is left as it is.
                if (bufferDays == null || "".equals(bufferDays))
                        bufferDays = "";
                snStatusCodeMap.put("10", activity.getResources().getString(R.string.sn_status_code_point_is_valid));
                snStatusCodeMap.put("11", activity.getResources().getString(R.string.sn_status_code_point_is_valid_deposit_success));
                snStatusCodeMap.put("12", activity.getResources().getString(R.string.sn_status_code_point_is_valid_deposit_fail));
                snStatusCodeMap.put("20", activity.getResources().getString(R.string.sn_status_code_data_incorrect_sn_error));
                snStatusCodeMap.put("21", activity.getResources().getString(R.string.sn_status_code_data_incorrect_cn_error));
                snStatusCodeMap.put("22", activity.getResources().getString(R.string.sn_status_code_no_product_target));
                snStatusCodeMap.put("23", activity.getResources().getString(R.string.sn_status_code_point_can_not_judge));
                // Codes 30, 31 and 50 are format templates filled with bufferDays through
                // String.format in the default locale.
                snStatusCodeMap.put("30", String.format(activity.getResources().getString(R.string.sn_status_code_not_yet_activated), bufferDays));
                snStatusCodeMap.put("31", String.format(activity.getResources().getString(R.string.sn_status_code_validate_in_7_days), bufferDays));
                snStatusCodeMap.put("40", activity.getResources().getString(R.string.sn_status_code_point_is_not_valid_double_scanned_by_other));
                snStatusCodeMap.put("41", activity.getResources().getString(R.string.sn_status_code_point_is_not_valid_double_scanned_by_yourself));
                snStatusCodeMap.put("50", String.format(activity.getResources().getString(R.string.sn_status_code_point_is_not_valid_not_activated_over_buffer_days), bufferDays));
                snStatusCodeMap.put("51", activity.getResources().getString(R.string.sn_status_code_point_is_not_valid_scanned_date_is_later));
                snStatusCodeMap.put("60", activity.getResources().getString(R.string.sn_status_code_point_is_not_valid_not_in_point_list));
                snStatusCodeMap.put("80", activity.getResources().getString(R.string.sn_status_code_not_in_pod_limit_month));
                snStatusCodeMap.put("81", activity.getResources().getString(R.string.sn_status_code_agp_program));
                // Keys are matched as exact strings, so padded or spaced variants such as " 70"
                // find nothing; the order of the puts has no effect.
                snStatusCodeMap.put("70", activity.getResources().getString(R.string.sn_status_code_under_verification));

                // An unknown or null code returns the empty description; HashMap accepts null as a
                // key to look up.
                if (snStatusCodeMap.containsKey(StatusCode)){
                        description = snStatusCodeMap.get(StatusCode);
                }
                return description;
        }
}
