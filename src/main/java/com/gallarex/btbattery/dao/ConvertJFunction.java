/*
 * Wraps ControllerManager.mapProfile as a raw Function so a stream of ControllerGroupPair rows can
 * be mapped. andThen and compose only forward to the interface defaults.
 */
package com.gallarex.btbattery.dao;

import app.controller.db.ControllerGroupPair;

import java.util.function.Function;

/**
 * Function that hands each ControllerGroupPair to ControllerManager.mapProfile, together
 * with the held ControllerManager.
 */
public final class ConvertJFunction implements Function {
    public final ControllerManager controllerManager;

    public ConvertJFunction(ControllerManager controllerManager) {
        this.controllerManager = controllerManager;
    }

    public Function andThen(Function function) {
        return Function.super.andThen(function);
    }

    @Override
    public final Object apply(Object obj) {
        // The unchecked cast throws ClassCastException for any input that is not a
        // ControllerGroupPair.
        return ControllerManager.mapProfile(this.controllerManager, (ControllerGroupPair) obj);
    }

    public Function compose(Function function) {
        return Function.super.compose(function);
    }
}
