package com.gallarex.btbattery.dao;

import app.controller.db.PeldevikGroup;

import java.util.function.Function;

/**
 * Raw Function; the input must be a PeldevikGroup or the cast throws ClassCastException.
 */
public final class DeviceMapFunction implements Function {
  public final ControllerManager owner;

  public DeviceMapFunction(ControllerManager owner) {
    this.owner = owner;
  }

  @Override
  public final Object apply(Object input) {
    PeldevikGroup group = (PeldevikGroup) input;
    return ControllerManager.mapGroup(owner, group);
  }
}
