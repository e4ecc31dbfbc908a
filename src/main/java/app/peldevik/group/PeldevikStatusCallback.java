/*
 * Applies a load-command status to one peldevik entity and republishes the presenter's screen
 * state. The presenter creates it with the syncing flag and the converted entity, then the
 * entity's accept picks the visit method. For a PeldevikEntity it sets the flag, replaces that
 * entry in the presenter's moonraysByName, re-sorts the values and pushes a rebuilt groupDetails
 * to the view. Boost entities are left alone.
 */
package app.peldevik.group;

import app.fenvivio.DeviceVisitor;
import app.fenvivio.PeldevikBoostEntity;
import app.fenvivio.PeldevikDeviceEntity;
import app.fenvivio.PeldevikEntity;
import app.fenvivio.VisitableDevice;

import java.util.Comparator;
import java.util.stream.Collectors;

import java.util.List;

class PeldevikStatusCallback implements DeviceVisitor {
    final PeldevikGroupPresenter presenter;
    /**
     * True when the load command has just been subscribed, false after it failed.
     */
    final boolean syncing;
    final VisitableDevice peldevik;

    PeldevikStatusCallback(PeldevikGroupPresenter presenter, boolean syncing, VisitableDevice peldevik) {
        this.presenter = presenter;
        this.syncing = syncing;
        this.peldevik = peldevik;
    }

    @Override
    public void visitMultiplexerEntity(PeldevikEntity peldevik) {
        peldevik.setLoadPortSyncing(this.syncing);
        // Reads and writes the presenter's fields directly, so refreshGroup must have filled them
        // first.
        presenter.moonraysByName.put(this.peldevik.getLabel(), peldevik);
        // Re-sorted by PeldevikNameComparator because the map's values come out in no defined
        // order.
        List deviceCollection = (List) (presenter.moonraysByName
                .values()).stream()
                .sorted(Comparator.comparing(new PeldevikNameComparator()))
                .collect(Collectors.toList());
        // Only the member list changes; the group and both flags are copied from the current
        // state.
        presenter.groupDetails = presenter.groupDetails.toBuilder()
                .moonrays(deviceCollection).build();
        ((GroupDetailsView) presenter.view).showGroupDetails(presenter.groupDetails);
    }

    /**
     * No state change and no view update for boost entities.
     */
    @Override
    public void visitPeldevikBoostEntity(PeldevikBoostEntity peldevik) {
    }

    /**
     * Applies the same naming rule as the presenter. Any type other than the two peldevik entities
     * throws.
     */
    public static String entityNameOf(VisitableDevice peldevik) {
        return resolveEntityName(peldevik);
    }

    private static String resolveEntityName(VisitableDevice peldevik) {
        PeldevikDeviceEntity entity;
        if (peldevik instanceof PeldevikEntity) {
            entity = ((PeldevikEntity) peldevik).getDeviceEntity();
        } else if (peldevik instanceof PeldevikBoostEntity) {
            entity = ((PeldevikBoostEntity) peldevik).getDeviceEntity();
        } else {
            throw new IllegalStateException("Unknown entity");
        }
        return entity.getName();
    }
}
