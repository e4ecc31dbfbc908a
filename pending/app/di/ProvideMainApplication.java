package app.di;

import android.app.Application;

import com.gallarex.btbattery.MainApplication;
import inject.c_2;
import rd.a_2;

public abstract class ProvideMainApplication
    implements a_2<MainApplication> {
  /**
   * Throws ClassCastException unless the given Application is a MainApplication.
   */
  public static MainApplication provideMainApplication(Application application) {
    return c_2.c(AppProviders.asMainApplication(application));
  }
}
