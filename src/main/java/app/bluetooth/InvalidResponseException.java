/*
 * Signals that a Bluetooth device sent a reply that was not accepted, keeping the device and the
 * raw Data.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.data.Data;

import java.util.Locale;

public final class InvalidResponseException extends BluetoothException {

  private final BluetoothDevice device;

  private final Data response;

  public InvalidResponseException(BluetoothDevice aDevice, Data aResponse) {
    // Default message reads "[address] Invalid response: data", formatted with Locale.ROOT so the
    // text does not follow the user's locale.
    this(
      aDevice, aResponse,
      (String.format(Locale.ROOT, "[%s] Invalid response: %s", aDevice.getAddress(), aResponse)));
  }

  public InvalidResponseException(
    BluetoothDevice aDevice, Data aResponse, String aDescription) {
    super(aDescription);
    device = aDevice;
    response = aResponse;
  }
}
