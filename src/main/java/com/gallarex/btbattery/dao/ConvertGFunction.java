/*
 * Wraps ControllerManager.mapController as a raw Function so a stream of Controller rows can be
 * mapped. andThen and compose only forward to the interface defaults.
 */
package com.gallarex.btbattery.dao;

import app.controller.db.Controller;

import java.util.function.Function;

/**
 * Function that hands each Controller to ControllerManager.mapController, together with
 * the held ControllerManager.
 */
public final class ConvertGFunction implements Function {
    public final ControllerManager controllerManager;

    public ConvertGFunction(ControllerManager controllerManager) {
        this.controllerManager = controllerManager;
    }

    public Function andThen(Function function) {
        return Function.super.andThen(function);
    }

    @Override
    public final Object apply(Object obj) {
        // The unchecked cast throws ClassCastException for any input that is not a Controller.
        return ControllerManager.mapController(this.controllerManager, (Controller) obj);
    }

    public Function compose(Function function) {
        return Function.super.compose(function);
    }
}
