/*
 * Adapter that lets a collection or an Optional push items to one captured DevicesPresenter.
 * accept casts each item and then calls the static forwarder, and andThen keeps the default
 * chaining, running this consumer before the next one.
 */
package app.device3;

import app.braromex.PeldevikController;


import java.util.function.Consumer;

/**
 * Forwards each PeldevikController to DevicesPresenter.forwardPeldevikControllerUpdate; other types
 * throw ClassCastException.
 */
public final class GroupItemConsumer implements Consumer {
  public final DevicesPresenter f$0;

  public /* synthetic */ GroupItemConsumer(DevicesPresenter devicesPresenter) {
    this.f$0 = devicesPresenter;
  }

  public final void accept(Object obj) {
    DevicesPresenter.forwardPeldevikControllerUpdate(this.f$0, (PeldevikController) obj);
  }

  @Override
  public Consumer andThen(Consumer consumer) {
    return Consumer.super.andThen(consumer);
  }
}
