package app.device3;

import app.fenvivio.PeldevikEntity;

import j$.util.function.Function$_CC;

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
    return Function$_CC.$default$andThen(this, function);
  }

  @Override
  public final Object apply(Object obj) {
    return DevicesPresenter.findBoostForDevice(this.presenter, (PeldevikEntity) obj);
  }

  public Function compose(Function function) {
    return Function$_CC.$default$compose(this, function);
  }
}
