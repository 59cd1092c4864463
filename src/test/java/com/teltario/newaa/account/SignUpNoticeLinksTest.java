package com.teltario.newaa.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;
import com.teltario.newaa.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;

/**
 * Job: the terms and privacy links of both step-2 screens open the notice of their own type
 * (the codes the home menu uses: 1 terms of use, 2 privacy policy).
 */
@RunWith(AppTestRunner.class)
public class SignUpNoticeLinksTest {

    /** Taps the link in the text and returns the address the app opened. */
    private static String open(Activity activity, int textId) {
        TextView text = activity.findViewById(textId);
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(text);
        return Harness.nextStarted().getDataString();
    }

    @Test
    public void eachLinkOpensItsOwnNotice() {
        String terms = Util.getOfficalNoticeUrl(1, "TW");
        String privacy = Util.getOfficalNoticeUrl(2, "TW");

        SignUpIndividualStep2Activity individual = Harness.start(SignUpIndividualStep2Activity.class,
                SignUpScreens.intent(SignUpIndividualStep2Activity.class).putExtra("COUNTRY_ID", "TW"));
        assertEquals(terms, open(individual, R.id.tv_clause_flag));
        assertEquals(privacy, open(individual, R.id.tv_privacy_flag));

        SignUpCompanyStep2Activity company = Harness.start(SignUpCompanyStep2Activity.class,
                SignUpScreens.intent(SignUpCompanyStep2Activity.class).putExtra("COUNTRY_ID", "TW")
                        .putExtra("COMPANY_ITEM", "{}").putExtra("STORE_PHOTO_URI", new String[0]));
        assertEquals(terms, open(company, R.id.cb_term_of_use));
        assertEquals(privacy, open(company, R.id.cb_privacy_policy));
    }
}
