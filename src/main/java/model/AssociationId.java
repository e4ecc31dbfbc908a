package model;

import lombok.EqualsAndHashCode;

/**
 * The local id of a device's association with the server: the row that keeps the device's
 * server id and its data.
 */
@EqualsAndHashCode
public final class AssociationId {

    private final long value;

    private AssociationId(long value) {
        this.value = value;
    }

    public static AssociationId valueOf(long value) {
        return new AssociationId(value);
    }

    public long getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
