/*
 * Supplies the LicenseChecker, which ApplicationAccessors takes from getFileStore(), failing with
 * NullPointerException when that getter returns null.
 */
package app.di;

import com.gallarex.btbattery.MainApplication;
import licensing.LicenseChecker;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class ProvideLicenseChecker
    implements Provider<LicenseChecker> {
  public static LicenseChecker provideLicenseChecker(MainApplication application) {
    return Preconditions.checkNotNullFromProvides(ApplicationAccessors.provideLicenseChecker(application));
  }
}
