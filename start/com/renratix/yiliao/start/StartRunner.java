package com.renratix.yiliao.start;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner for the start and the app's tests. Before any sandbox is made it starts the API
 * stand-in (stubs/apiserver), which sets http.proxyHost/http.proxyPort so that the app's requests reach it.
 * The server runs outside the sandbox, one per JVM: the sandbox does not acquire its package, nor fastjson,
 * whose JSONObjects the server hands to the tests.
 */
public class StartRunner extends RobolectricTestRunner {
    static {
        try {
            // by name, so that this compiles while stubs/apiserver is out of the build
            Class.forName("apiserver.ApiServer").getMethod("start").invoke(null);
        } catch (Throwable t) {
            System.out.println("the API stand-in did not start: " + (t.getCause() != null ? t.getCause() : t));
        }
    }

    public StartRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    private static int process;

    /**
     * Each test gets a sandbox of its own, as each start of the app on a phone gets a new process: the app's
     * static singletons (Picasso's, the preferences, the database) start empty. The class name below is only
     * there to make each configuration differ.
     */
    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("process" + (++process))
                .doNotAcquirePackage("apiserver.")
                .doNotAcquirePackage("com.alibaba.fastjson.")
                .build();
    }
}
