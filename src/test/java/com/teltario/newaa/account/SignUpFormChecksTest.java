/*
 * Checks the first individual sign-up form's validation with Taiwan as the country. An empty
 * submit marks the first name as required. A first name over its byte limit and a bad national ID
 * are refused with their messages. Correcting both moves on to step 2. The test runs on a 400 by
 * 3000 dp screen, and openForm waits until the state list has loaded before any tap.
 */
package com.teltario.newaa.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.annotation.Config;

import standin.State;

/** Job: the form refuses empty fields, a wrong national ID and text longer than its byte limit. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class SignUpFormChecksTest {
    private SignUpIndividualStep1Activity form;

    @Before
    public void openForm() {
        State.get().reset();
        form = Harness.start(SignUpIndividualStep1Activity.class,
                SignUpScreens.intent(SignUpIndividualStep1Activity.class).putExtra("COUNTRY_ID", "TW"));
        // States load after the screen starts; Taipei City showing as the default state proves
        // they have arrived.
        Harness.waitUntil("states", () -> "Taipei City".equals(SignUpScreens.text(form, R.id.et_state_province)));
    }

    @Test
    public void emptyWrongAndTooLongFieldsAreRefused() {
        form.findViewById(R.id.next).performClick();
        assertEquals(form.getString(R.string.register_validate_not_empty), String.valueOf(SignUpScreens.error(form, R.id.et_first_name)));
        // A null here means no screen was started, so the form stayed.
        assertNull(Harness.nextStarted());

        // 171 characters of 3 bytes each: 513 bytes for a limit of 512
        SignUpScreens.type(form, R.id.et_first_name, new String(new char[171]).replace('\0', '\u738b'));
        SignUpScreens.type(form, R.id.et_last_name, "Tsai");
        // This ID differs from the accepted A123456789 below only in its last character.
        SignUpScreens.type(form, R.id.et_social_id, "A123456788");
        SignUpScreens.type(form, R.id.et_email, "ivy.tsai@example.com");
        SignUpScreens.type(form, R.id.et_mobile_number, "0911222333");
        form.findViewById(R.id.next).performClick();
        assertEquals("Too long", String.valueOf(SignUpScreens.error(form, R.id.et_first_name)));
        assertEquals("Invalid ID number", String.valueOf(SignUpScreens.error(form, R.id.et_social_id)));
        assertNull(Harness.nextStarted());

        // 170 characters at 3 bytes each give 510 bytes, which is within the 512 limit.
        SignUpScreens.type(form, R.id.et_first_name, new String(new char[170]).replace('\0', '\u738b'));
        SignUpScreens.type(form, R.id.et_social_id, "A123456789");
        form.findViewById(R.id.next).performClick();
        // next asserts that the started intent is for step 2.
        SignUpScreens.next(SignUpIndividualStep2Activity.class);
    }
}
