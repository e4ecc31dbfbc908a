/*
 * Supplies the ComponentRegistry from AppProviders, which reads getAlertConfig(); a null result
 * throws NullPointerException here rather than later.
 */
package app.di;

import com.gallarex.btbattery.MainApplication;
import component.ComponentRegistry;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class ProvideComponentRegistry
    implements Provider<ComponentRegistry> {
  public static ComponentRegistry provideComponentRegistry(MainApplication application) {
    return Preconditions.checkNotNullFromProvides(AppProviders.provideComponentRegistry(application));
  }
}
