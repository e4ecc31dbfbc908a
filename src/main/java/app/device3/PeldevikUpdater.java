/*
 * Raw Consumer that casts each value to app.voltmeter3.VoltmeterDevice and forwards it, with the
 * bound presenter, to DevicesPresenter.forwardVoltmeterUpdate.
 */
package app.device3;

import app.voltmeter3.VoltmeterDevice;

import java.util.function.Consumer;

public final class PeldevikUpdater implements Consumer {

   public final DevicesPresenter service;

   public PeldevikUpdater(DevicesPresenter service) {
      this.service = service;
   }

   @Override
   public final void accept(Object obj) {
      DevicesPresenter.forwardVoltmeterUpdate(this.service, (VoltmeterDevice)obj);
   }
}
