/*
 * Declares one factory method per feature. Each takes a single PhysicalDevice and returns an
 * object of its declared type: session, controller API, callback, switcher, listener or reader
 * types. No shared state or call order is set here; an implementation decides whether calls create
 * new objects or reuse them.
 */
package app.bluetooth;

import app.ble.multiplexer.ControllerApi;
import app.boost.BoostSessionCallbacks;
import app.bluetooth.switcher.SmartSwitcher;
import app.zalrevel.ZalrevelSession;
import app.peldevik.BatteryDevice;
import app.voltmeter2.VoltmeterListener;
import device.PhysicalDevice;
import valbevex.BatteryReader;

/**
 * Builds feature objects for one PhysicalDevice. createBatteryReader returns
 * bms.ble.BatteryDevice, a different type from the imported app.peldevik.BatteryDevice returned by
 * createMtuNegotiator.
 */
public interface DeviceFeatureFactory {

  ZalrevelSession createRssiReader(PhysicalDevice device);

  ControllerApi createServiceDiscovery(PhysicalDevice device);

  BoostSessionCallbacks createCharacteristicCache(PhysicalDevice device);

  SmartSwitcher createNotifier(PhysicalDevice device);

  BatteryDevice createMtuNegotiator(PhysicalDevice device);

  bms.ble.BatteryDevice createBatteryReader(PhysicalDevice device);

  VoltmeterListener createCommandQueue(PhysicalDevice device);

  BatteryReader createDeviceInfoReader(PhysicalDevice device);
}
