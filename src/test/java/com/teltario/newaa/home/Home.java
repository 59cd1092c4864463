package com.teltario.newaa.home;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.newaa.Harness;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** The home screen as the home tests use it: prefs, started intents, dialogs, grid cells. */
final class Home {
    private static final List<Intent> sStarted = new ArrayList<>();
    private static Application sApp;

    private Home() {
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("preFile", Context.MODE_PRIVATE);
    }

    /** Signs in and starts the home screen with what sign-in started dropped. */
    static MainActivity signedIn(String loginId) {
        Harness.signIn(loginId);
        started().clear();
        return Harness.start(MainActivity.class);
    }

    /** Every intent the app started so far in this test, oldest first (kept until taken). */
    static List<Intent> started() {
        if (sApp != RuntimeEnvironment.getApplication()) {
            // a new test: forget the last one's intents
            sApp = RuntimeEnvironment.getApplication();
            sStarted.clear();
        }
        List<Intent> newest = new ArrayList<>();
        for (Intent intent = Harness.nextStarted(); intent != null; intent = Harness.nextStarted()) {
            newest.add(0, intent);
        }
        sStarted.addAll(newest);
        return sStarted;
    }

    /** Waits until the app has started a matching intent and takes it. */
    static Intent take(String what, Predicate<Intent> wanted) {
        Intent[] found = new Intent[1];
        Harness.waitUntil(what, () -> {
            for (Intent intent : started()) {
                if (wanted.test(intent)) {
                    found[0] = intent;
                    sStarted.remove(intent);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    static Intent take(Class<?> activity) {
        return take(activity.getSimpleName() + " started", intent -> intent.getComponent() != null
                && intent.getComponent().getClassName().equals(activity.getName()));
    }

    static boolean startedAny(Class<?> activity) {
        for (Intent intent : started()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) {
                return true;
            }
        }
        return false;
    }

    /** The showing AlertDialog with that message, or null. */
    static AlertDialog alert(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                CharSequence m = shadowOf((AlertDialog) dialog).getMessage();
                if (m != null && message.equals(m.toString())) {
                    return (AlertDialog) dialog;
                }
            }
        }
        return null;
    }

    /** The showing dialog that holds a view with that id, or null. */
    static Dialog dialogWith(int viewId) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                return dialog;
            }
        }
        return null;
    }

    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The cell of a RecyclerView whose view viewId shows text, or null. */
    static View cell(RecyclerView list, int viewId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(viewId);
            if (view != null && text.contentEquals(view.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static String text(View parent, int viewId) {
        TextView view = parent.findViewById(viewId);
        assertNotNull(view);
        return view.getText().toString();
    }
}
