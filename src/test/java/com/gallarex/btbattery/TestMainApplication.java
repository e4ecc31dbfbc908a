package com.gallarex.btbattery;

import component.Component;
import component.ComponentRegistry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app as the tests run it (robolectric.properties): MainApplication on a phone that allows its
 * notifications, whose started components are stopped when Robolectric ends a test (onTerminate), as the end of a process would stop them.
 * Without it their timers outlive the test and post into the next test's start.
 */
public class TestMainApplication extends MainApplication {

    @Override
    public void onCreate() {
        // A phone whose user allowed the app's notifications; a test may deny them again.
        org.robolectric.Shadows.shadowOf(this).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        stopComponents(getMultiplexerService());
        stopStarted(getAlertConfig());
        super.onTerminate();
    }

    /**
     * Stops what the app started on its own while it ran (the hub server that the multiplexer
     * switch starts), whose timers would otherwise fire into the next test.
     */
    static void stopStarted(ComponentRegistry registry) {
        Map<Class<?>, ?> started = ReflectionHelpers.getField(registry, "started");
        for (Class<?> type : new ArrayList<>(started.keySet())) {
            try {
                registry.stop(type);
            } catch (RuntimeException e) {
                // Already stopped with the bootstrapper's components.
            }
        }
    }

    /** Stops the components a bootstrapper started, as the end of the process would. */
    static void stopComponents(Object bootstrapper) {
        List<Component> components = ReflectionHelpers.getField(bootstrapper, "components");
        for (Component component : components) {
            try {
                component.stop();
            } catch (RuntimeException e) {
                // A component the test never let start completely; the others still stop.
            }
        }
    }
}
