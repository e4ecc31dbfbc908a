/*
 * Exposes further collaborators held by MainApplication, each method returning one getter's result
 * with no checks; each is wrapped by a Provide class in this package that rejects null.
 */
package app.di;

import app.codec.DeviceLink;
import com.gallarex.btbattery.MainApplication;
import com.gallarex.btbattery.services.SubscriptionHolder;
import licensing.LicenseChecker;
import app.pir.PirLostListener;
import app.devices2.DeviceRegistry;
import app.stats.StatsSource;

/** Extracts production services from {@link MainApplication}. */
public abstract class ApplicationAccessors {
  public static SubscriptionHolder provideSubscriptionHolder(MainApplication application) {
    // The SubscriptionHolder binding is whatever getPollingService() returns.
    return application.getPollingService();
  }

  public static DeviceRegistry provideDeviceRegistry(MainApplication application) {
    return application.getNetworkMonitor();
  }

  public static LicenseChecker provideLicenseChecker(MainApplication application) {
    return application.getFileStore();
  }

  public static StatsSource provideStatsSource(MainApplication application) {
    // StatsSource comes from getDeviceRepository(), while AppProviders.provideStatsHandler uses
    // getAccountRepository().
    return application.getDeviceRepository();
  }

  public static DeviceLink provideDeviceLink(MainApplication application) {
    return application.getAnalyticsTracker();
  }

  public static PirLostListener providePirLostListener(MainApplication application) {
    // PirLostListener comes from getClockSource().
    return application.getClockSource();
  }

  /**
   * Fully qualified because app.devices2.DeviceRegistry is already imported for provideDeviceRegistry.
   */
  public static device.registry.DeviceRegistry provideCollectorDeviceRegistry(MainApplication application) {
    return application.getDataCollector();
  }
}
