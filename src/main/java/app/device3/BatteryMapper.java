/*
 * Function adapter bound to one DevicesPresenter. apply casts its argument to BatteryDevice, so
 * any other type throws ClassCastException, and passes both values to the static toBatteryEntry.
 * andThen and compose keep the default chaining.
 */
package app.device3;

import app.battery2.BatteryDevice;


import java.util.function.Function;

public final class BatteryMapper implements Function {
  public final DevicesPresenter f$0;

  public /* synthetic */ BatteryMapper(DevicesPresenter devicesPresenter) {
    this.f$0 = devicesPresenter;
  }

  @Override
  public Function andThen(Function function) {
    return Function.super.andThen(function);
  }

  public final Object apply(Object obj) {
    return DevicesPresenter.toBatteryEntry(this.f$0, (BatteryDevice) obj);
  }

  @Override
  public Function compose(Function function) {
    return Function.super.compose(function);
  }
}
