/*
 * Visitor that, for each visited entity, appends the connectivity status of its nested device
 * entity to the list it was given; PeldevikSnapshotMapper creates one per entity, all sharing one
 * list.
 */
package app.device.mapping;

import app.fenvivio.DeviceVisitor;
import app.fenvivio.PeldevikBoostEntity;
import app.fenvivio.PeldevikEntity;

import java.util.List;

class EntityCollector implements DeviceVisitor {
    final PeldevikSnapshotMapper mapper;
    /**
     * The list is owned by the caller; combinedState reads it after every entity has been visited.
     */
    final List collected;

    EntityCollector(PeldevikSnapshotMapper mapper, List collected) {
        this.mapper = mapper;
        this.collected = collected;
    }

    @Override
    public void visitMultiplexerEntity(PeldevikEntity nestedEntity) {
        collected.add(nestedEntity.getDeviceEntity().getConnectivityStatus());
    }

    @Override
    public void visitPeldevikBoostEntity(PeldevikBoostEntity nestedBatteryEntity) {
        collected.add(nestedBatteryEntity.getDeviceEntity().getConnectivityStatus());
    }
}
