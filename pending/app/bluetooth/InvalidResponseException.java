package app.bluetooth;

import android.bluetooth.BluetoothDevice;

import app.notification.NotificationValue;

import java.util.Locale;

public final class InvalidResponseException extends BluetoothException {

  private final BluetoothDevice device;

  private final NotificationValue response;

  /**
   * aDevice must be non-null, because its address is read to build the message.
   */
  public InvalidResponseException(BluetoothDevice aDevice, NotificationValue aResponse) {
    // Locale.ROOT keeps the message identical across device locales.
    this(
      aDevice, aResponse,
      (String.format(Locale.ROOT, "[%s] Invalid response: %s", aDevice.getAddress(), aResponse)));
  }

  public InvalidResponseException(
    BluetoothDevice aDevice, NotificationValue aResponse, String aDescription) {
    super(aDescription);
    device = aDevice;
    response = aResponse;
  }
}
