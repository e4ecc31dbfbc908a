package com.gallarex.btbattery.ui.common.views;

import app.fenvivio.DeviceVisitor;
import app.fenvivio.PeldevikBoostEntity;
import app.fenvivio.PeldevikDeviceEntity;
import app.fenvivio.PeldevikEntity;

import java.util.List;

/**
 * Appends the device entity of each visited Peldevik or Peldevik Boost entity to the list it was
 * given, filling that list in place.
 */
class DeviceListVisitor implements DeviceVisitor {
    final List<PeldevikDeviceEntity> list;

    DeviceListVisitor(
            List<PeldevikDeviceEntity> list
    ) {
        this.list = list;
    }

    @Override
    public void visitMultiplexerEntity(PeldevikEntity entity) {
        list.add(entity.getDeviceEntity());
    }

    @Override
    public void visitPeldevikBoostEntity(PeldevikBoostEntity e) {
        list.add(e.getDeviceEntity());
    }
}
