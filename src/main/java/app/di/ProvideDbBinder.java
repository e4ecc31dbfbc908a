/*
 * Supplies the PeldevikListener that AppProviders reads from getTimeProvider(), throwing
 * NullPointerException if it is null.
 */
package app.di;

import com.gallarex.btbattery.MainApplication;
import peldevik.PeldevikListener;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class ProvideDbBinder
    implements Provider<PeldevikListener> {
  public static PeldevikListener provideDbBinder(MainApplication application) {
    return Preconditions.checkNotNullFromProvides(AppProviders.provideDbBinder(application));
  }
}
