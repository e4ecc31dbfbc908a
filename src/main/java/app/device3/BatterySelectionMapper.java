/*
 * Function adapter holding one DevicesPresenter. apply casts the argument to BatteryDevice,
 * failing with ClassCastException for any other type, and returns whatever the static
 * findHubForBattery gives for that presenter and battery.
 */
package app.device3;

import app.battery2.BatteryDevice;


import java.util.function.Function;

public final class BatterySelectionMapper implements Function {
  public final DevicesPresenter f$0;

  public /* synthetic */ BatterySelectionMapper(DevicesPresenter devicesPresenter) {
    this.f$0 = devicesPresenter;
  }

  @Override
  public Function andThen(Function function) {
    return Function.super.andThen(function);
  }

  public final Object apply(Object obj) {
    return DevicesPresenter.findHubForBattery(this.f$0, (BatteryDevice) obj);
  }

  @Override
  public Function compose(Function function) {
    return Function.super.compose(function);
  }
}
