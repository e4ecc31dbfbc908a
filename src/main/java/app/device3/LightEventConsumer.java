package app.device3;

import devices.model.ZalrevelPirDevice;

import java.util.function.Consumer;

/**
 * Raw Consumer that forwards each ZalrevelPirDevice to DevicesPresenter.forwardZalrevelPirUpdate with
 * the bound presenter.
 */
public final class LightEventConsumer implements Consumer {

   public final DevicesPresenter service;

   public LightEventConsumer(DevicesPresenter service) {
      this.service = service;
   }

   @Override
   public final void accept(Object obj) {
      DevicesPresenter.forwardZalrevelPirUpdate(this.service, (ZalrevelPirDevice)obj);
   }
}
