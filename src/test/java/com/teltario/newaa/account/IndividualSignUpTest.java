package com.teltario.newaa.account;

import static org.junit.Assert.assertEquals;


import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;
import com.teltario.newaa.home.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.annotation.Config;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.State;

/** Job: an individual signs up for a listed company, then signs in with the password mailed to them. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class IndividualSignUpTest {
    @Before
    public void setUp() {
        State.get().reset();
    }

    @Test
    public void memberOfListedCompanySignsUpAndSignsIn() {
        SignUpIndividualStep1Activity step1 = Harness.start(SignUpIndividualStep1Activity.class,
                SignUpScreens.intent(SignUpIndividualStep1Activity.class).putExtra("COUNTRY_ID", "TW"));
        // The form is filled only after the state field has its loaded value, so the later next
        // press does not meet an empty state.
        Harness.waitUntil("states", () -> "Taipei City".equals(SignUpScreens.text(step1, R.id.et_state_province)));
        SignUpScreens.type(step1, R.id.et_first_name, "Ivy");
        SignUpScreens.type(step1, R.id.et_last_name, "Tsai");
        SignUpScreens.type(step1, R.id.et_social_id, "A123456789");
        SignUpScreens.type(step1, R.id.et_email, "ivy.tsai@example.com");
        SignUpScreens.type(step1, R.id.et_mobile_number, "0911222333");
        SignUpScreens.type(step1, R.id.et_address, "No. 1, Songren Road");
        step1.findViewById(R.id.next).performClick();

        SignUpIndividualStep2Activity step2 = Harness.start(SignUpIndividualStep2Activity.class,
                SignUpScreens.next(SignUpIndividualStep2Activity.class));
        // Tapping the company field opens the search screen instead of taking typed text.
        step2.findViewById(R.id.et_company_name).performClick();
        SearchCompanyConditionV1Activity condition = Harness.start(SearchCompanyConditionV1Activity.class,
                SignUpScreens.next(SearchCompanyConditionV1Activity.class));
        Harness.waitUntil("states", () -> "Taipei City".equals(SignUpScreens.text(condition, R.id.et_state_province)));
        SignUpScreens.type(condition, R.id.et_company_name, "demo");
        condition.findViewById(R.id.search).performClick();

        SearchCompanyResultV1Activity result = Harness.start(SearchCompanyResultV1Activity.class,
                SignUpScreens.next(SearchCompanyResultV1Activity.class));
        RecyclerView companies = result.findViewById(R.id.recycler_view);
        // The keyword gives two results, and the first child is the one picked.
        Harness.waitUntil("company list", () -> companies.getChildCount() == 2);
        companies.getChildAt(0).performClick();

        // Picking a company starts a new step-two screen that carries it, and the test continues
        // on that instance.
        SignUpIndividualStep2Activity withCompany = Harness.start(SignUpIndividualStep2Activity.class,
                SignUpScreens.next(SignUpIndividualStep2Activity.class));
        assertEquals("Demo Computer Store", SignUpScreens.text(withCompany, R.id.et_company_name));
        withCompany.findViewById(R.id.cb_clause_flag).performClick();
        withCompany.findViewById(R.id.cb_privacy_flag).performClick();
        withCompany.findViewById(R.id.register).performClick();
        String success = withCompany.getString(R.string.register_success_msg);
        Harness.waitUntil("success dialog", () -> success.equals(SignUpScreens.dialogMessage()));
        SignUpScreens.ok();
        SignUpScreens.next(SignInActivity.class);

        // The pattern takes the word after "password" in the mail body, up to the next whitespace.
        Matcher password = Pattern.compile("password (\\S+)").matcher(State.get().lastMailTo("ivy.tsai@example.com").body);
        // find() must run before group(1); otherwise group throws IllegalStateException.
        password.find();
        SignInActivity signIn = Harness.start(SignInActivity.class);
        SignUpScreens.type(signIn, R.id.user, "ivy.tsai@example.com");
        SignUpScreens.type(signIn, R.id.password, password.group(1));
        signIn.findViewById(R.id.login).performClick();
        // Sign-in counts as successful when the next started activity is the home screen.
        assertEquals(MainActivity.class.getName(), SignUpScreens.waitForNext("home").getComponent().getClassName());
        synchronized (State.get()) {
            // The account must be tied to company number 1001, the one chosen from the results.
            assertEquals(1001, State.get().account("ivy.tsai@example.com").companyNo);
        }
    }
}
