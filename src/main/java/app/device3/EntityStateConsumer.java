/*
 * Binds a DevicesPresenter so that its static subscribePeldevikController can run as a Consumer of
 * devices; the presenter is set once, at construction.
 */
package app.device3;

import app.fenvivio.VisitableDevice;


import java.util.function.Consumer;

/**
 * Forwards each VisitableDevice to DevicesPresenter.subscribePeldevikController. Any other argument
 * fails the cast.
 */
public final class EntityStateConsumer implements Consumer {
  public final DevicesPresenter presenter;

  public EntityStateConsumer(DevicesPresenter devicesPresenter) {
    this.presenter = devicesPresenter;
  }

  @Override
  public final void accept(Object obj) {
    DevicesPresenter.subscribePeldevikController(this.presenter, (VisitableDevice) obj);
  }

  /**
   * Inherited composition: this consumer's accept runs before the given one's.
   */
  public Consumer andThen(Consumer consumer) {
    return Consumer.super.andThen(consumer);
  }
}
