/*
 * Hosts the Hilt application component for the app. The component manager creates the component
 * from the supplier, with the application itself as the context module, the first time
 * generatedComponent is asked for it. onCreate uses that component to inject the concrete
 * MainApplication before running ApplicationBase's onCreate.
 */
package com.gallarex.btbattery;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;

import appbase.ApplicationBase;
import app.ids.MainApplicationInjector;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;

abstract class BaseApplication extends ApplicationBase implements GeneratedComponentManagerHolder {
    private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
        @Override
        public Object get() {
            return AppComponent.builder()
                    .applicationContextModule(new ApplicationContextModule(BaseApplication.this))
                    .build();
        }
    });

    public final ApplicationComponentManager componentManager() {
        return componentManager;
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public void onCreate() {
        // Injection must come before super.onCreate, so injected fields such as injectedApp are
        // already set when the base class and MainApplication's own startup code run. The
        // unchecked cast assumes the running instance is a MainApplication.
        MainApplicationInjector injector = (MainApplicationInjector) generatedComponent();
        injector.injectMainApplication((MainApplication) UnsafeCasts.unsafeCast(this));

        super.onCreate();
    }
}
