package com.teltario.newaa;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.teltario.newaa.account.SignInActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import standin.StandInServer;
import standin.State;

/**
 * What the job tests share: the stand-in server (StandInServer.ensureStarted starts it on a free
 * port and sets the "newaa.server" setting, so the app's Util bases point at it from the start)
 * and waiting for the app's worker threads while the main looper runs.
 */
public final class Harness {
    static {
        StandInServer.ensureStarted();
    }

    private Harness() {
    }

    public static <T extends Activity> T start(Class<T> activity) {
        return start(activity, new Intent(RuntimeEnvironment.getApplication(), activity));
    }

    public static <T extends Activity> T start(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** The explicit intent the host starts an activity with; only an exported one takes it. */
    public static Intent hostIntent(Class<?> activity) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), activity);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (info == null || !info.activityInfo.exported) {
            fail(activity.getName() + " is not exported");
        }
        return intent;
    }

    /** Runs the main looper until the condition holds (worker threads reply through it). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // counted, not timed: under Robolectric the clock of instrumented code stands still
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Signs in through the app's own sign-in screen with the stand-in server's password, and
     * waits until the screen has stored the session.
     */
    public static void signIn(String loginId) {
        SignInActivity activity = start(SignInActivity.class);
        ((EditText) activity.findViewById(R.id.user)).setText(loginId);
        ((EditText) activity.findViewById(R.id.password)).setText(State.PASSWORD);
        activity.getSharedPreferences("preFile", Context.MODE_PRIVATE).edit().putBoolean("isLogin", false).commit();
        activity.findViewById(R.id.login).performClick();
        waitUntil(loginId + " signed in", () -> activity.getSharedPreferences("preFile", Context.MODE_PRIVATE)
                .getBoolean("isLogin", false));
        while (nextStarted() != null) {
            // the home screen the sign-in started is not wanted by the caller
        }
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A JPEG file in the app's cache, as a gallery would hand it over. */
    public static Uri photo(Activity a, String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(a.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /** Taps the photo slot, chooses the gallery and hands back the picture. */
    public static void pickFromGallery(Activity a, int slot, Uri picture) {
        a.findViewById(slot).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView options = chooser.getListView();
        shadowOf(Looper.getMainLooper()).idle();
        options.performItemClick(options.getChildAt(1), 1, 1);
        ShadowActivity.IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picture));
    }
}
