/*
 * Checks two things the application sets up at start, under Robolectric. The reactive error hook
 * must drop an error wrapped as undeliverable and pass any other error to the current thread's
 * uncaught-error handler. A stored theme preference must set the default night mode once the
 * components are built again.
 */
package com.gallarex.btbattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import app.ids.StringResourceIds;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the application sets up besides its graph: the night mode from the stored theme, and the
 * error hook (errors the reactive streams could not deliver are only logged, anything else goes
 * to the thread's uncaught-error handler).
 */
@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void undeliverableErrorsAreSwallowedOthersReachTheThreadHandler() {
        List<Throwable> crashes = new ArrayList<>();
        Thread thread = Thread.currentThread();
        Thread.UncaughtExceptionHandler previous = thread.getUncaughtExceptionHandler();
        // A handler that collects errors lets the test see what the hook forwards without the test
        // thread dying. The finally block puts the old handler back so later tests keep it.
        thread.setUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            // Once wrapped in UndeliverableException, the IOException must leave the collected
            // list empty, which means it was only logged.
            RxJavaPlugins.onError(new UndeliverableException(new IOException("socket closed")));
            assertTrue(crashes.isEmpty());

            IllegalStateException fault = new IllegalStateException("fault");
            RxJavaPlugins.onError(fault);
            // assertSame requires the very instance that was raised to reach the handler, not a
            // copy or a wrapper around it.
            assertSame(fault, crashes.get(0));
        } finally {
            thread.setUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void storedThemeSetsTheNightModeAtStart() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // Nothing stored: the system decides.
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());

        // Writing the preference alone changes nothing. A new AppComponents built over the same
        // application reads the stored value during initComponents, and that is what moves the
        // night mode from follow-system to yes.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_app_theme", app.getString(StringResourceIds.appThemeDarkValue)).commit();
        new AppComponents(app).initComponents();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }
}
