/*
 * Immutable Device that wraps a delegate Device together with a name and two status flags. Label
 * and device type are read from the delegate, while equals and hashCode cover all four fields.
 * Instances come from the nested builder, which rejects a null name or entity at its setters. The
 * constructor checks both again, so build() throws NullPointerException if either was never set.
 */
package app.device3;

import app.fenvivio.Device;

import device.DeviceCategory;

import lombok.NonNull;

public final class UnlicensedDeviceEntity implements Device {
    private final String name;
    private final boolean hasNetworkFailure;
    private final boolean isCheckingInProgress;
    private final Device entity;

    /**
     * Package-private. The name is checked before the entity, so with both null the exception
     * message names the name.
     */
    UnlicensedDeviceEntity(@NonNull String name, boolean hasNetworkFailure, boolean isCheckingInProgress, @NonNull Device entity) {
        if (name == null) {
            throw new NullPointerException("name is marked non-null but is null");
        } else if (entity == null) {
            throw new NullPointerException("entity is marked non-null but is null");
        } else {
            this.name = name;
            this.hasNetworkFailure = hasNetworkFailure;
            this.isCheckingInProgress = isCheckingInProgress;
            this.entity = entity;
        }
    }

    public static UnlicensedDeviceEntityBuilder builder() {
        return new UnlicensedDeviceEntityBuilder();
    }

    @Override
    public String getLabel() {
        return this.entity.getLabel();
    }

    @Override
    public DeviceCategory getDeviceType() {
        return this.entity.getDeviceType();
    }

    public Device getEntity() {
        return this.entity;
    }

    /**
     * The class is final, so instanceof admits only UnlicensedDeviceEntity itself. Boolean fields
     * are compared first, then the name, then the delegate, whose own equals decides the result.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof UnlicensedDeviceEntity)) {
            return false;
        }
        final UnlicensedDeviceEntity other = (UnlicensedDeviceEntity)o;
        if (this.hasNetworkFailure != other.hasNetworkFailure) {
            return false;
        }
        if (this.isCheckingInProgress != other.isCheckingInProgress) {
            return false;
        }
        final String name = this.getName2();
        final String name2 = other.getName2();
        nameCheck: {
            if (name == null) {
                if (name2 == null) {
                    break nameCheck;
                }
            }
            else if (name.equals(name2)) {
                break nameCheck;
            }
            return false;
        }
        final Device entity = this.getEntity();
        final Device entity2 = other.getEntity();
        if (entity == null) {
            if (entity2 == null) {
                return true;
            }
        }
        else if (entity.equals(entity2)) {
            return true;
        }
        return false;
    }

    /**
     * The only accessor for the name; getLabel returns the delegate's label instead.
     */
    public String getName2() {
        return this.name;
    }

    public boolean isCheckingInProgress() {
        return this.isCheckingInProgress;
    }

    public boolean hasNetworkFailure() {
        return this.hasNetworkFailure;
    }

    /**
     * Mixes all four fields with multiplier 59 in int arithmetic that wraps on overflow. Example:
     * hasNetworkFailure true and isCheckingInProgress false give networkPart 79+59=138 and
     * flagsHash 138*59+97=8239. That value is multiplied by 59 and the name's hash added, and the
     * result is multiplied by 59 again and the delegate's hash added. The same fields feed equals,
     * so equal objects get equal hashes.
     */
    @Override
    public int hashCode() {
        final int networkPart = (this.hasNetworkFailure ? 79 : 97) + 59;
        int checkingPart;
        if (this.isCheckingInProgress) {
            checkingPart = 79;
        }
        else {
            checkingPart = 97;
        }
        final int flagsHash = networkPart * 59 + checkingPart;
        final String name = this.getName2();
        int entityHash = 43;
        int nameHash;
        if (name == null) {
            nameHash = 43;
        }
        else {
            nameHash = name.hashCode();
        }
        final int partialHash = flagsHash * 59 + nameHash;
        final Device entity = this.getEntity();
        if (entity != null) {
            entityHash = entity.hashCode();
        }
        return partialHash * 59 + entityHash;
    }

    /**
     * Name and entity start null and must be set; both flags default to false.
     */
    public static class UnlicensedDeviceEntityBuilder
    {
        private @NonNull String name;
        private boolean hasNetworkFailure;
        private boolean isCheckingInProgress;
        private @NonNull Device entity;

        UnlicensedDeviceEntityBuilder() {
        }

        /**
         * A null name or entity reaches the constructor's check and throws NullPointerException.
         */
        public UnlicensedDeviceEntity build() {
            return new UnlicensedDeviceEntity(this.name, this.hasNetworkFailure, this.isCheckingInProgress, this.entity);
        }

        /**
         * A null entity fails here immediately rather than at build().
         */
        public UnlicensedDeviceEntityBuilder entity(@NonNull final Device entity) {
            if (entity == null) {
                throw new NullPointerException("entity is marked non-null but is null");
            }
            this.entity = entity;
            return this;
        }

        public UnlicensedDeviceEntityBuilder hasNetworkFailure(final boolean hasNetworkFailure) {
            this.hasNetworkFailure = hasNetworkFailure;
            return this;
        }

        public UnlicensedDeviceEntityBuilder isCheckingInProgress(final boolean isCheckingInProgress) {
            this.isCheckingInProgress = isCheckingInProgress;
            return this;
        }

        public UnlicensedDeviceEntityBuilder name(@NonNull final String name) {
            if (name == null) {
                throw new NullPointerException("name is marked non-null but is null");
            }
            this.name = name;
            return this;
        }

        @Override
        public String toString() {
            return "UnlicensedDeviceEntity.UnlicensedDeviceEntityBuilder(name=" + this.name + ", hasNetworkFailure=" + this.hasNetworkFailure + ", isCheckingInProgress=" + this.isCheckingInProgress + ", entity=" + this.entity + ")";
        }
    }
}
