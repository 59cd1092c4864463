package com.teltario.newaa;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import standin.StandInServer;

/**
 * Robolectric, with the stand-in server's classes loaded once for the whole JVM: tests in another
 * sandbox (for example native graphics) then see the same server and state. The server starts
 * before any test class's app does, so that the "newaa.server" setting it makes is what the app's
 * Util reads.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        StandInServer.ensureStarted();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("standin")
                // the server's records hold Gson values that tests read
                .doNotAcquirePackage("com.google.gson")
                .build();
    }
}
