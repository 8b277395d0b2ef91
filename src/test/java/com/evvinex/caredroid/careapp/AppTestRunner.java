package com.evvinex.caredroid.careapp;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Test runner: before Robolectric creates CareApplication for a test, it ends the process the last
 * test left in the same sandbox (see AppProcess), so each test starts as a new process would; once
 * it is created, the sync connectors, which hold the content they were built with, are built anew.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        // AppProcess is loaded through the sandbox's class loader because the app's code sees that
        // copy; the runner's own copy holds other statics. end must run before super.beforeTest
        // creates the application.
        Class.forName(AppProcess.class.getName(), true, sandbox.getRobolectricClassLoader())
                .getMethod("end").invoke(null);
        super.beforeTest(sandbox, method, bootstrappedMethod);
        // Runs only once super.beforeTest has created the application, so the connectors are built
        // against this test's content.
        Class.forName(AppProcess.class.getName(), true, sandbox.getRobolectricClassLoader())
                .getMethod("started").invoke(null);
    }
}
