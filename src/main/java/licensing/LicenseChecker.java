/*
 * Defines per-device license checks: start one or all checks, ask whether a device is being
 * checked or what its last error was, and register listeners for check outcomes.
 */
package licensing;

import device.HostedDevice;
import device.PhysicalDevice;

import java.util.Optional;
import io.reactivex.Completable;

public interface LicenseChecker {
  void checkAll();

  void check(HostedDevice device);

  boolean isChecking(HostedDevice device);

  Optional<Throwable> getLastError(HostedDevice device);

  boolean needsLicenseCheck(PhysicalDevice physicalDevice);

  void addListener(LicenseListener listener);

  void removeListener(LicenseListener listener);

  Completable createLicenseRequest(PhysicalDevice physicalDevice);

  /**
   * Each callback receives the device whose check produced the event.
   */
  interface LicenseListener {

    void onSuccess(HostedDevice device);

    void onFinished(HostedDevice device);

    void onError(HostedDevice device, Throwable error);
  }
}
