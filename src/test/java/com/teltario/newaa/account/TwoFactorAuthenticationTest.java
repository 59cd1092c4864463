package com.teltario.newaa.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.teltario.newaa.Harness;
import com.teltario.newaa.R;
import com.teltario.newaa.home.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.State;

/** Job: an account with two-factor sign-in on needs the mailed code before the session is stored. */
@RunWith(AppTestRunner.class)
public class TwoFactorAuthenticationTest {
    @Before
    public void setUp() {
        State.get().reset();
    }

    /** Signs in mfa01 and opens the code screen the sign-in screen starts. */
    private static TwoFactorAuthenticationActivity codeScreen() {
        SignInTest.login("mfa01", State.PASSWORD, false);
        // The started intent carries the randomCode extra, so the code screen is started from that
        // intent rather than a bare one.
        Intent intent = Started.activity(TwoFactorAuthenticationActivity.class);
        return Harness.start(TwoFactorAuthenticationActivity.class, intent);
    }

    private static String mailedCode() {
        // Takes the digits after "is " in the last mail to mfa01; for example, a body ending "is
        // 482913" gives "482913".
        Matcher m = Pattern.compile("is (\\d+)").matcher(State.get().lastMailTo("mfa01@store.example").body);
        assertTrue(m.find());
        return m.group(1);
    }

    private static void enter(TwoFactorAuthenticationActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.et_mfa_code)).setText(code);
        activity.findViewById(R.id.btn_verify).performClick();
    }

    @Test
    public void mailedCodeCompletesSignIn() {
        TwoFactorAuthenticationActivity activity = codeScreen();
        SharedPreferences prefs = activity.getSharedPreferences("preFile", Context.MODE_PRIVATE);
        // Before the code is entered, the app has not marked the user as logged in.
        assertFalse(prefs.getBoolean("isLogin", false));
        String reference = activity.getIntent().getStringExtra("randomCode");
        // The screen shows the reference from its intent through the mfa_random_code format
        // string.
        assertEquals(activity.getString(R.string.mfa_random_code, reference),
                ((TextView) activity.findViewById(R.id.tv_mfa_random_code)).getText().toString());
        // The mail subject carries the same reference, which ties the mail to this attempt.
        assertEquals("Verification code " + reference, State.get().lastMailTo("mfa01@store.example").subject);

        enter(activity, mailedCode());
        Started.activity(MainActivity.class);

        assertTrue(prefs.getBoolean("isLogin", false));
        assertEquals("2.2.30", prefs.getString("app_version", ""));
        // The stored session is no longer waiting for its second factor.
        assertFalse(State.get().session(prefs.getString("new_session", "")).mfaPending);
    }

    @Test
    public void wrongOrExpiredCodeIsRefusedAndStoresNothing() {
        TwoFactorAuthenticationActivity activity = codeScreen();
        String code = mailedCode();
        // Picks a code sure to differ from the mailed one: 000000, or 111111 when 000000 is the
        // mailed code.
        enter(activity, code.equals("000000") ? "111111" : "000000");
        EditText field = activity.findViewById(R.id.et_mfa_code);
        Harness.waitUntil("code error", () -> field.getError() != null);
        assertEquals(activity.getString(R.string.mfa_code_incorrect), field.getError().toString());

        synchronized (State.get()) {
            // An expiry of 0 makes the code count as expired.
            State.get().account("mfa01").mfaExpires = 0;
        }
        // The correct code is sent, so only its expiry can cause the refusal.
        enter(activity, code);
        Harness.waitUntil("expired dialog", () -> Dialogs.shows(activity.getString(R.string.mfa_code_expired)));
        Dialogs.ok();

        // The screen closes, starts nothing, and leaves isLogin false.
        assertTrue(activity.isFinishing());
        assertNull(Harness.nextStarted());
        assertFalse(activity.getSharedPreferences("preFile", Context.MODE_PRIVATE).getBoolean("isLogin", false));
    }
}
