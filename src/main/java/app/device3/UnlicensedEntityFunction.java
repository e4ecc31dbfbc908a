package app.device3;

import app.fenvivio.PeldevikEntity;


import java.util.function.Function;

/**
 * Maps a PeldevikEntity through DevicesPresenter.findBoostForDevice for the held presenter. Any
 * other argument fails the cast.
 */
public final class UnlicensedEntityFunction implements Function {
  public final DevicesPresenter presenter;

  public UnlicensedEntityFunction(DevicesPresenter devicesPresenter) {
    this.presenter = devicesPresenter;
  }

  public Function andThen(Function function) {
    return Function.super.andThen(function);
  }

  @Override
  public final Object apply(Object obj) {
    return DevicesPresenter.findBoostForDevice(this.presenter, (PeldevikEntity) obj);
  }

  public Function compose(Function function) {
    return Function.super.compose(function);
  }
}
