/*
 * Walks the sign-up entry path screen by screen. The sign-in screen's sign-up button starts
 * country selection. Picking a region and a country and then checking starts the account-type
 * screen with COUNTRY_ID TW. Each account-type choice starts its own step-1 form. At every step
 * the test takes the intent the previous screen started, asserts its class with
 * SignUpScreens.next, and starts the screen from that intent.
 */
package com.teltario.newaa.account;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;

import standin.State;

/** Job: sign-up starts on the sign-in screen and leads through country and account type to both forms. */
@RunWith(AppTestRunner.class)
public class SignUpStartTest {
    @Before
    public void setUp() {
        State.get().reset();
    }

    @Test
    public void signUpLeadsThroughCountryAndTypeToBothForms() {
        SignInActivity signIn = Harness.start(SignInActivity.class);
        signIn.findViewById(R.id.sign_up).performClick();

        SignUpSelectCountryActivity country = Harness.start(SignUpSelectCountryActivity.class,
                SignUpScreens.next(SignUpSelectCountryActivity.class));
        country.findViewById(R.id.et_territory).performClick();
        SignUpScreens.pick("Asia");
        country.findViewById(R.id.et_country).performClick();
        SignUpScreens.pick("Taiwan");
        country.findViewById(R.id.bt_check_company).performClick();

        Intent toType = SignUpScreens.next(SignUpSelectAccountTypeActivity.class);
        // The picked country goes on to the type screen as its code, not its name.
        assertEquals("TW", toType.getStringExtra("COUNTRY_ID"));
        SignUpSelectAccountTypeActivity type = Harness.start(SignUpSelectAccountTypeActivity.class, toType);

        type.findViewById(R.id.layout_sign_up_individual).performClick();
        SignUpIndividualStep1Activity individual = Harness.start(SignUpIndividualStep1Activity.class,
                SignUpScreens.next(SignUpIndividualStep1Activity.class));
        // Taipei City loading as the default state shows the individual form received TW.
        Harness.waitUntil("states of Taiwan", () -> "Taipei City".equals(SignUpScreens.text(individual, R.id.et_state_province)));

        // The same type screen is tapped again, so both forms are reached from one type screen.
        type.findViewById(R.id.layout_sign_up_company).performClick();
        SignUpCompanyStep1Activity company = Harness.start(SignUpCompanyStep1Activity.class,
                SignUpScreens.next(SignUpCompanyStep1Activity.class));
        // The company form shows the country by its name.
        Harness.waitUntil("country of the company", () -> "Taiwan".equals(SignUpScreens.text(company, R.id.et_country)));
    }
}
