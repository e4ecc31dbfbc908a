/*
 * Consumer that casts each accepted value to HostedDevice and passes it, with the held
 * DevicesPresenter, to DevicesPresenter.applyDeviceChange; other types fail the cast.
 */
package app.device3;

import device.HostedDevice;


import java.util.function.Consumer;

public final class ZalrevelDeviceConsumer implements Consumer {
  public final DevicesPresenter presenter;

  public ZalrevelDeviceConsumer(DevicesPresenter devicesPresenter) {
    this.presenter = devicesPresenter;
  }

  @Override
  public final void accept(Object obj) {
    DevicesPresenter.applyDeviceChange(this.presenter, (HostedDevice) obj);
  }

  public Consumer andThen(Consumer consumer) {
    return Consumer.super.andThen(consumer);
  }
}
