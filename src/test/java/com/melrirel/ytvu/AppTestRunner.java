/*
 * StubServer.start runs in the constructor, once per test class and before any of its tests. A
 * failure there becomes an InitializationError, so the class fails as a whole instead of its tests
 * each hitting a dead server.
 */
package com.melrirel.ytvu;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubserver.StubServer;

/**
 * Robolectric with the stub server of stubs/ running, and with org.apache.http taken from
 * httpclient rather than from android-all's old copy. The server's classes are shared with the
 * sandbox, so that tests see the store that the app's calls reach.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        try {
            StubServer.start();
        } catch (Exception e) {
            throw new InitializationError(e);
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // doNotAcquirePackage keeps the sandbox loader from loading its own copies of these
        // packages. They come from the test classpath instead, so the server's static state is the
        // same object for the app and the test.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http")
                .doNotAcquirePackage("stubserver")
                .build();
    }
}
