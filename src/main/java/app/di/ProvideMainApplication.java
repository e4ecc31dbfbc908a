/*
 * Narrows the Application to MainApplication by a cast, so a different Application subclass throws
 * ClassCastException before the null check.
 */
package app.di;

import android.app.Application;

import com.gallarex.btbattery.MainApplication;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class ProvideMainApplication
    implements Provider<MainApplication> {
  public static MainApplication provideMainApplication(Application application) {
    return Preconditions.checkNotNullFromProvides(AppProviders.asMainApplication(application));
  }
}
