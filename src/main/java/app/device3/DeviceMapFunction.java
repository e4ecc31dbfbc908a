package app.device3;


import java.util.function.Function;

import app.braromex.PeldevikController;

/**
 * Maps a PeldevikController through DevicesPresenter.findPeldevikHub for the held presenter. Any
 * other argument fails the cast.
 */
public final class DeviceMapFunction implements Function {
  public final DevicesPresenter presenter;

  public DeviceMapFunction(DevicesPresenter devicesPresenter) {
    this.presenter = devicesPresenter;
  }

  public Function andThen(Function function) {
    return Function.super.andThen(function);
  }

  @Override
  public final Object apply(Object obj) {
    return DevicesPresenter.findPeldevikHub(this.presenter, (PeldevikController) obj);
  }

  public Function compose(Function function) {
    return Function.super.compose(function);
  }
}
