package app.bluetooth;

import app.bluetooth.switcher.SwitcherController;
import app.zalrevel.ZalrevelConnection;
import app.peldevik.BatteryCommands;
import app.peldevik.BatteryController;
import app.voltmeter2.RetryPolicy;
import binding.ContentBinder;
import device.Device;
import device.HostedDevice;
import device.PhysicalDevice;
import io.reactivex.Maybe;
import app.peldevik.EnergyStatistic;
import valbevex.BatteryDevice;

/**
 * Builds per-device components. Most take the HostedDevice, but createGattHandler takes a Device
 * and createPacketParser a PhysicalDevice.
 */
public interface DeviceComponentFactory {
  BatteryDevice createSignalMonitor(HostedDevice host);

  ZalrevelConnection createPairingTracker(HostedDevice host);

  BatteryCommands createConnectionTracker(HostedDevice host);

  SwitcherController createGattHandler(Device connectedDevice);

  ContentBinder createPacketParser(PhysicalDevice device);

  bms.ble.BatteryController createBondMonitor(HostedDevice host);

  BatteryController createLinkQualityMonitor(HostedDevice host);

  RetryPolicy createRetryPolicy(HostedDevice host);

  /**
   * The Boost controller's session, under the names its callers use.
   */
  default BatteryController batteryFor(HostedDevice controller) {
    return createLinkQualityMonitor(controller);
  }

  default BatteryController forController(HostedDevice controller) {
    return createLinkQualityMonitor(controller);
  }

  /**
   * The Peldevik controller's session, under the names its callers use.
   */
  default BatteryCommands commandsFor(HostedDevice controller) {
    return createConnectionTracker(controller);
  }

  default BatteryCommands forDevice(HostedDevice controller) {
    return createConnectionTracker(controller);
  }

  /**
   * The energy statistics of a Peldevik controller, read once per execute().
   */
  default StatisticsRead statistics(HostedDevice controller) {
    BatteryCommands commands = createConnectionTracker(controller);
    return () -> (Maybe<EnergyStatistic>) commands.readStatistics();
  }

  /**
   * The energy statistics of a Peldevik Boost controller, read once per execute().
   */
  default StatisticsRead boostStatistics(HostedDevice controller) {
    BatteryController boost = createLinkQualityMonitor(controller);
    return () -> (Maybe<EnergyStatistic>) boost.getStatistics();
  }

  /**
   * The hub server's names: the commands of a ValbeVex battery, a SmartLiBms battery, a voltmeter,
   * a Peldevik Boost, a Peldevik controller and a switcher.
   */
  default BatteryDevice battery(HostedDevice device) { return createSignalMonitor(device); }
  default bms.ble.BatteryController liBms(HostedDevice device) { return createBondMonitor(device); }
  default RetryPolicy voltmeter(HostedDevice device) { return createRetryPolicy(device); }
  default BatteryController peldevikBoost(HostedDevice device) { return createLinkQualityMonitor(device); }
  default BatteryCommands peldevik(HostedDevice device) { return createConnectionTracker(device); }
  default SwitcherController switcher(Device device) { return createGattHandler(device); }
  interface StatisticsRead {
    Maybe<EnergyStatistic> execute();
  }
}
