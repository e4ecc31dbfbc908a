/*
 * Binds one DevicesPresenter into a Function, so code such as Optional.map or Stream.map can call
 * the static findPeldevikController with that presenter and each element. andThen and compose keep
 * the default chaining.
 */
package app.device3;

import app.fenvivio.PeldevikBoostEntity;


import java.util.function.Function;

/**
 * Maps a PeldevikBoostEntity through DevicesPresenter.findPeldevikController; any other argument
 * type throws ClassCastException.
 */
public final class ViewStateMapper implements Function {
  /**
   * Set once in the constructor and never changed.
   */
  public final DevicesPresenter f$0;

  public /* synthetic */ ViewStateMapper(DevicesPresenter devicesPresenter) {
    this.f$0 = devicesPresenter;
  }

  @Override
  public Function andThen(Function function) {
    return Function.super.andThen(function);
  }

  public final Object apply(Object obj) {
    return DevicesPresenter.findPeldevikController(this.f$0, (PeldevikBoostEntity) obj);
  }

  @Override
  public Function compose(Function function) {
    return Function.super.compose(function);
  }
}
