/*
 * Validates an ID number by checking its shape with a regex and then a weighted checksum of the
 * letter code and the nine digits, which must end in 0.
 */
package com.teltario.newaa.util.validator.rule;

import com.teltario.newaa.util.validator.annotation.SocialId;
import com.mobsandgeeks.saripaar.AnnotationRule;

import java.util.Locale;

public class SocialIdRule extends AnnotationRule<SocialId, String> {
    /**
     * Two-digit codes of the first letter, A = 10 ... Z = 33 in this order.
     */
    private static final String LETTERS = "ABCDEFGHJKLMNPQRSTUVXYWZIO";

    protected SocialIdRule(final SocialId socialId) {
        super(socialId);
    }

    @Override
    public boolean isValid(final String text) {
        if (text == null) {
            return false;
        }
        // Surrounding spaces and lower case are accepted; Locale.ROOT keeps upper-casing
        // independent of the device language.
        String id = text.trim().toUpperCase(Locale.ROOT);
        if (!id.matches("[A-Z][12][0-9]{8}")) {
            return false;
        }
        // LETTERS contains all 26 letters, so after the regex the index is never -1 and the code
        // is between 10 and 35.
        int code = LETTERS.indexOf(id.charAt(0)) + 10;
        int sum = code / 10 + (code % 10) * 9;
        for (int i = 1; i < 9; i++) {
            sum += (id.charAt(i) - '0') * (9 - i);
        }
        sum += id.charAt(9) - '0';
        // For example, A123456789: code 10 gives 1 + 0 = 1, the digits weighted 8 down to 1 add
        // 120, and the last digit 9 brings the sum to 130, which ends in 0.
        return sum % 10 == 0;
    }
}
