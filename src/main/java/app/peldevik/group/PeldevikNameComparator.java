package app.peldevik.group;

import app.fenvivio.VisitableDevice;

import java.util.function.Function;

/**
 * Sort key for the group's controller list: the name of the wrapped device entity, by the same
 * rule as the presenter. Any other entity type throws.
 */
final class PeldevikNameComparator implements Function<Object, String> {

    @Override
    public String apply(Object peldevik) {
        return PeldevikStatusCallback.entityNameOf((VisitableDevice) peldevik);
    }
}
