package com.zalrerix.lelink2;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import standin.CloudStandIn;

/**
 * Robolectric with the stand-in servers kept outside the Android sandbox: they run on the plain JVM
 * (its own TLS), once for all tests, and tests share their store with them.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        try {
            CloudStandIn.start();
        } catch (Exception e) {
            throw new InitializationError(e);
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("standin.")
                .doNotAcquirePackage("org.json.")
                .build();
    }
}
