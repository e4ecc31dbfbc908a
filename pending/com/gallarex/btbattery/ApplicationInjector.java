package com.gallarex.btbattery;

import injected.AppService;

public abstract class ApplicationInjector {
    /**
     * Writes straight to MainApplication's package-private field.
     */
    public static void injectComponent(final MainApplication application, AppService component) {
        application.injectedApp = component;
    }
}
