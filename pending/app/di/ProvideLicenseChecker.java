package app.di;

import com.gallarex.btbattery.MainApplication;
import licensing.LicenseChecker;
import inject.c_2;
import rd.a_2;

public abstract class ProvideLicenseChecker
    implements a_2<LicenseChecker> {
  /**
   * The checker is whatever application.getFileStore() returns, reached through
   * ApplicationAccessors.provideLicenseChecker.
   */
  public static LicenseChecker provideLicenseChecker(MainApplication application) {
    return c_2.c(ApplicationAccessors.provideLicenseChecker(application));
  }
}
