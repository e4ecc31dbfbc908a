/*
 * Consumer that casts each accepted value to Map.Entry and passes it, with the held
 * DevicesPresenter, to DevicesPresenter.updateEntry; any other type fails the cast.
 */
package app.device3;


import java.util.Map;
import java.util.function.Consumer;

public final class DeviceEntryConsumer implements Consumer {
  public final DevicesPresenter presenter;

  public DeviceEntryConsumer(DevicesPresenter devicesPresenter) {
    this.presenter = devicesPresenter;
  }

  @Override
  public final void accept(Object obj) {
    DevicesPresenter.updateEntry(this.presenter, (Map.Entry) obj);
  }

  public Consumer andThen(Consumer consumer) {
    return Consumer.super.andThen(consumer);
  }
}
