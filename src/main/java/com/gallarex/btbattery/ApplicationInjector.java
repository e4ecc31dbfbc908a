/*
 * Stores the Hilt worker factory on MainApplication's package-private injectedApp field.
 */
package com.gallarex.btbattery;

import androidx.hilt.work.HiltWorkerFactory;

public abstract class ApplicationInjector {
    public static void injectComponent(final MainApplication application, HiltWorkerFactory component) {
        application.injectedApp = component;
    }
}
