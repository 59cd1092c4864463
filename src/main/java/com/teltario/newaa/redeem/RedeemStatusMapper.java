package com.teltario.newaa.redeem;

import android.content.Context;

import com.teltario.newaa.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns the redeemStatus code of a redemption into text for the redeem history.
 */
public class RedeemStatusMapper {
    /**
     * An unknown code is shown as it came, so a new status on the server still shows something.
     */
    public static String getRedeemStatusText(Context context, String statusCode) {
        Map<String, String> redeemStatusMap = new HashMap<>();
        redeemStatusMap.put("PROCESSING", context.getResources().getString(R.string.redeem_status_processing));
        redeemStatusMap.put("SHIPPED", context.getResources().getString(R.string.redeem_status_shipped));
        redeemStatusMap.put("DELIVERED", context.getResources().getString(R.string.redeem_status_delivered));
        redeemStatusMap.put("CANCELLED", context.getResources().getString(R.string.redeem_status_cancelled));

        if (redeemStatusMap.containsKey(statusCode)) {
            return redeemStatusMap.get(statusCode);
        }
        return statusCode;
    }
}
