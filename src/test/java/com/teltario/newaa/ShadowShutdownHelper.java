package com.teltario.newaa;

import com.microsoft.appcenter.utils.ShutdownHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * AppCenter Crashes (started by the home screen) ends the process after an uncaught exception in
 * any thread; under Robolectric that process is the whole test JVM. Here it only logs.
 */
@Implements(ShutdownHelper.class)
public class ShadowShutdownHelper {
    @Implementation
    public static void shutdown(int status) {
        System.err.println("AppCenter asked to shut down the app with status " + status);
    }
}
