/*
 * Raw Consumer that casts each value to BatteryDevice and passes it to the held LicenseChecker's
 * check method; other types fail the cast.
 */
package app.device3;

import app.battery2.BatteryDevice;
import licensing.LicenseChecker;

import java.util.function.Consumer;

public final class BatteryEventSink implements Consumer {

   public final LicenseChecker sink;

   public BatteryEventSink(LicenseChecker sink) {
      this.sink = sink;
   }

   @Override
   public final void accept(Object obj) {
      this.sink.check((BatteryDevice)obj);
   }
}
