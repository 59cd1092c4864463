package com.teltario.newaa.account;

import android.app.Application;
import android.content.Intent;

import com.teltario.newaa.Harness;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Intents the app started, in the order it started them, for the account tests (Robolectric hands
 * them out newest first).
 */
final class Started {
    private static final List<Intent> sSeen = new ArrayList<>();
    private static Application sApp;

    private Started() {
    }

    /** Waits until the app has started the activity class and returns (and takes) that intent. */
    static Intent activity(Class<?> activity) {
        return waitFor(activity.getSimpleName() + " started", intent -> intent.getComponent() != null
                && intent.getComponent().getClassName().equals(activity.getName()));
    }

    /** Waits until the app has started an intent with the action and returns (and takes) it. */
    static Intent action(String action) {
        return waitFor(action + " started", intent -> action.equals(intent.getAction()));
    }

    private static Intent waitFor(String what, Predicate<Intent> wanted) {
        if (sApp != RuntimeEnvironment.getApplication()) {
            // a new test: forget the last one's intents
            sApp = RuntimeEnvironment.getApplication();
            sSeen.clear();
        }
        Intent[] found = new Intent[1];
        Harness.waitUntil(what, () -> {
            List<Intent> newest = new ArrayList<>();
            for (Intent intent = Harness.nextStarted(); intent != null; intent = Harness.nextStarted()) {
                newest.add(0, intent);
            }
            sSeen.addAll(newest);
            for (Intent intent : sSeen) {
                if (wanted.test(intent)) {
                    found[0] = intent;
                    sSeen.remove(intent);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
