/*
 * Keeps a SwitcherRepository reference and casts each input to WorkspaceProfileEntity before the
 * call, so passing another type throws ClassCastException; andThen and compose only delegate to
 * the Function defaults.
 */
package com.gallarex.btbattery.dao;

import app.data.WorkspaceProfileEntity;


import java.util.function.Function;

/**
 * Stream map adapter that hands each WorkspaceProfileEntity to
 * SwitcherRepository.buildSwitcherInfo.
 */
public final class EntityMapperFunction implements Function {
    public final SwitcherRepository mapper;

    public EntityMapperFunction(SwitcherRepository repository) {
        this.mapper = repository;
    }

    @Override
    public Function andThen(Function function) {
        return Function.super.andThen(function);
    }

    @Override
    public final Object apply(Object instance) {
        return SwitcherRepository.buildSwitcherInfo(this.mapper, (WorkspaceProfileEntity) instance);
    }

    @Override
    public Function compose(Function function) {
        return Function.super.compose(function);
    }
}
