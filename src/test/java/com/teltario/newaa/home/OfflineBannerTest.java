/*
 * Checks that the offline banner on home follows connectivity broadcasts. The active network is
 * cleared and then restored through the Robolectric shadow of ConnectivityManager. A connectivity
 * broadcast is sent after each change, and the banner must then be VISIBLE while offline and GONE
 * once back online.
 */
package com.teltario.newaa.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.teltario.newaa.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.teltario.newaa.R;

import standin.State;

/** Job: the connectivity broadcast, through IChannelApp's receiver, toggles the offline banner. */
@RunWith(AppTestRunner.class)
public class OfflineBannerTest {
    @Before
    public void setUp() {
        State.get().reset();
    }

    @Test
    public void bannerFollowsTheConnection() {
        MainActivity home = Home.signedIn("dealer01");
        View banner = home.findViewById(R.id.network_warning);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The starting network is saved so that the exact same object can be restored afterwards.
        NetworkInfo online = cm.getActiveNetworkInfo();

        // A null active network is what the app should treat as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        broadcast();
        assertEquals(View.VISIBLE, banner.getVisibility());

        shadowOf(cm).setActiveNetworkInfo(online);
        broadcast();
        assertEquals(View.GONE, banner.getVisibility());
    }

    /**
     * The broadcast is sent to the application, and the main looper is idled so that the receiver
     * has run before the caller asserts.
     */
    private static void broadcast() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
