package com.gallarex.btbattery;

import component.Component;
import java.util.List;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app as the tests run it (robolectric.properties): MainApplication, whose started components
 * are stopped when Robolectric ends a test (onTerminate), as the end of a process would stop them.
 * Without it their timers outlive the test and post into the next test's start.
 */
public class TestMainApplication extends MainApplication {

    @Override
    public void onTerminate() {
        List<Component> components = ReflectionHelpers.getField(getMultiplexerService(), "components");
        for (Component component : components) {
            try {
                component.stop();
            } catch (RuntimeException e) {
                // A component the test never let start completely; the others still stop.
            }
        }
        super.onTerminate();
    }
}
