package com.obsatro.mydrive;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Puts the JVM's default uncaught-exception handler back after each test (surefire's listener).
 * MyDriveApplication installs ApplicationExceptionHandler JVM-wide, which restarts the app with
 * System.exit(0) as on a phone; left in place after its test, a background thread failing during a
 * later test that starts no MyDriveApplication ended the whole test JVM with exit code 0.
 */
public class UncaughtExceptionHandlerReset extends RunListener {
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void testFinished(Description description) {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }
}
