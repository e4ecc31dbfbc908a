/*
 * Binds a DevicesPresenter so that its static dispatchPeldevikControllerUpdate can run as a plain
 * Consumer; the presenter is fixed at construction.
 */
package app.device3;


import java.util.function.Consumer;

import app.braromex.PeldevikController;

/**
 * Forwards each PeldevikController to DevicesPresenter.dispatchPeldevikControllerUpdate. Any other
 * argument fails the cast.
 */
public final class DeviceListConsumer implements Consumer {
  public final DevicesPresenter presenter;

  public DeviceListConsumer(DevicesPresenter devicesPresenter) {
    this.presenter = devicesPresenter;
  }

  @Override
  public final void accept(Object obj) {
    DevicesPresenter.dispatchPeldevikControllerUpdate(this.presenter, (PeldevikController) obj);
  }

  /**
   * Inherited composition: this consumer's accept runs first, then the given consumer's.
   */
  public Consumer andThen(Consumer consumer) {
    return Consumer.super.andThen(consumer);
  }
}
