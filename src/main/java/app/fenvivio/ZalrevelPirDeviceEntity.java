/*
 * Describes one device with an identifier, names, signal strength, formatted voltage and time
 * strings, three alarm flags and a connection state. Values arrive through
 * ZalrevelPirDeviceEntityBuilder, which substitutes NoSignal when no signal strength was set and
 * leaves the constructor to reject an unset uniqueId or name. The uniqueId serves as label and,
 * through Device, as unique id, while needsAttention looks only at the connection state. equals
 * and hashCode cover every field, so two snapshots of the same device differing in any reading are
 * unequal.
 */
package app.fenvivio;

import app.battery.ConnectionState;
import app.reflect.SignalStrength;
import device.DeviceCategory;
import text.StringUtils;

import lombok.NonNull;

/**
 * Entity of category ZalrevelPir. The class is not final, so equality also goes through canEqual.
 */
public class ZalrevelPirDeviceEntity implements Device, HasAlert {

    /**
     * The class has no getter of its own for it: getLabel returns it, and Device.getUniqueId
     * reaches it through getLabel, while equals and hashCode read the field directly.
     */
    @NonNull
    private final String uniqueId;
    @NonNull
    private final String name;
    /**
     * Optional; getDisplayName falls back to name when this is null or empty.
     */
    private String friendlyName;

    /**
     * Always non-null in a built entity; the builder supplies NoSignal when setSignalStrength was
     * never called.
     */
    @NonNull
    private final SignalStrength signalStrength;
    private final String currentTime;

    private final String formattedVoltage;
    private final boolean voltageAlarming;
    private final boolean lostConnectionAlarming;
    private final boolean screenFired;
    /**
     * May be null, which needsAttention treats like any state outside the accepted set.
     */
    private final ConnectionState connectivityStatus;
    private final String formattedUpdatedAtTime;
    private final String formattedShortLastTime;

    /**
     * Package-private, so code elsewhere must use builder(). Only uniqueId, name and
     * signalStrength are checked, in that order; every other reference may be null.
     */
    ZalrevelPirDeviceEntity(@NonNull String uniqueId, @NonNull String name, String friendlyName, @NonNull SignalStrength signalStrength, String currentTime, String formattedVoltage, boolean voltageAlarming, boolean lostConnectionAlarming, boolean screenFired, ConnectionState connectivityStatus, String formattedUpdatedAtTime, String formattedShortLastTime) {
        if (uniqueId == null)
            throw new NullPointerException("uniqueId is marked non-null but is null");
        if (name == null)
            throw new NullPointerException("name is marked non-null but is null");
        if (signalStrength == null)
            throw new NullPointerException("signalStrength is marked non-null but is null");
        this.uniqueId = uniqueId;
        this.name = name;
        this.friendlyName = friendlyName;
        this.signalStrength = signalStrength;
        this.currentTime = currentTime;
        this.formattedVoltage = formattedVoltage;
        this.voltageAlarming = voltageAlarming;
        this.lostConnectionAlarming = lostConnectionAlarming;
        this.screenFired = screenFired;
        this.connectivityStatus = connectivityStatus;
        this.formattedUpdatedAtTime = formattedUpdatedAtTime;
        this.formattedShortLastTime = formattedShortLastTime;
    }

    private static SignalStrength noSignalStrength() {
        return SignalStrength.NoSignal;
    }

    /**
     * Package-visible access for the builder's fallback; both this and noSignalStrength resolve to
     * SignalStrength.NoSignal.
     */
    static SignalStrength defaultSignalStrength() {
        return noSignalStrength();
    }

    /**
     * Each call returns a new builder with every field unset and signalStrengthSet false.
     */
    public static ZalrevelPirDeviceEntityBuilder builder() {
        return new ZalrevelPirDeviceEntityBuilder();
    }

    @Override
    public boolean needsAttention() {
        // Returns true only when the status is one NetworkStates.isActive accepts; unlike the
        // battery and Peldevik entities, there is no hub status to consult.
        return NetworkStates.isActive(connectivityStatus);
    }

    @Override
    public String getLabel() {
        // Returns the raw identifier, not the display name, so renaming the device leaves its
        // label unchanged.
        return uniqueId;
    }

    @Override
    public DeviceCategory getDeviceType() {
        // Fixed category for every instance.
        return DeviceCategory.ZalrevelPir;
    }

    /**
     * canEqual is asked of the other object, so a subclass that narrows canEqual refuses equality
     * with a plain instance from either side, keeping equals symmetric. Booleans are compared
     * first, then each reference field null-safely. Example: two entities with uniqueId "a1" that
     * differ only in currentTime are unequal.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ZalrevelPirDeviceEntity)) return false;
        final ZalrevelPirDeviceEntity other = (ZalrevelPirDeviceEntity) o;
        if (!other.canEqual(this)) return false;
        if (this.isVoltageAlarming() != other.isVoltageAlarming()) return false;
        if (this.isLostConnectionAlarming() != other.isLostConnectionAlarming()) return false;
        if (this.isScreenFired() != other.isScreenFired()) return false;
        final Object this$uniqueId = this.uniqueId;
        final Object other$uniqueId = other.uniqueId;
        if (this$uniqueId == null ? other$uniqueId != null : !this$uniqueId.equals(other$uniqueId))
            return false;
        final Object this$name = this.getName();
        final Object other$name = other.getName();
        if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
        final Object this$friendlyName = this.getFriendlyName();
        final Object other$friendlyName = other.getFriendlyName();
        if (this$friendlyName == null ? other$friendlyName != null : !this$friendlyName.equals(other$friendlyName))
            return false;
        final Object this$signalStrength = this.getSignalStrength();
        final Object other$signalStrength = other.getSignalStrength();
        if (this$signalStrength == null ? other$signalStrength != null : !this$signalStrength.equals(other$signalStrength))
            return false;
        final Object this$currentTime = this.getCurrentTime();
        final Object other$currentTime = other.getCurrentTime();
        if (this$currentTime == null ? other$currentTime != null : !this$currentTime.equals(other$currentTime))
            return false;
        final Object this$formattedVoltage = this.getFormattedVoltage();
        final Object other$formattedVoltage = other.getFormattedVoltage();
        if (this$formattedVoltage == null ? other$formattedVoltage != null : !this$formattedVoltage.equals(other$formattedVoltage))
            return false;
        final Object this$connectivityStatus = this.getConnectivityStatus();
        final Object other$connectivityStatus = other.getConnectivityStatus();
        if (this$connectivityStatus == null ? other$connectivityStatus != null : !this$connectivityStatus.equals(other$connectivityStatus))
            return false;
        final Object this$formattedUpdatedAtTime = this.getFormattedUpdatedAtTime();
        final Object other$formattedUpdatedAtTime = other.getFormattedUpdatedAtTime();
        if (this$formattedUpdatedAtTime == null ? other$formattedUpdatedAtTime != null : !this$formattedUpdatedAtTime.equals(other$formattedUpdatedAtTime))
            return false;
        final Object this$formattedShortLastTime = this.getFormattedShortLastTime();
        final Object other$formattedShortLastTime = other.getFormattedShortLastTime();
        return this$formattedShortLastTime == null ? other$formattedShortLastTime == null : this$formattedShortLastTime.equals(other$formattedShortLastTime);
    }

    /**
     * Prefers the friendly name and uses name whenever StringUtils.isNullOrEmpty reports the
     * friendly name as null or empty.
     */
    public String getDisplayName() {
        return StringUtils.isNullOrEmpty(friendlyName) ? name : friendlyName;
    }

    /**
     * Folds the same fields as equals, each step doing result * 59 + fieldHash from a start of 1,
     * with a boolean adding 79 or 97 and a null adding 43. Example: voltageAlarming false gives
     * 1*59+97 = 156, then lostConnectionAlarming true gives 156*59+79 = 9283. Int overflow wraps
     * silently.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + (this.isVoltageAlarming() ? 79 : 97);
        result = result * PRIME + (this.isLostConnectionAlarming() ? 79 : 97);
        result = result * PRIME + (this.isScreenFired() ? 79 : 97);
        final Object $uniqueId = this.uniqueId;
        result = result * PRIME + ($uniqueId == null ? 43 : $uniqueId.hashCode());
        final Object $name = this.getName();
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        final Object $friendlyName = this.getFriendlyName();
        result = result * PRIME + ($friendlyName == null ? 43 : $friendlyName.hashCode());
        final Object $signalStrength = this.getSignalStrength();
        result = result * PRIME + ($signalStrength == null ? 43 : $signalStrength.hashCode());
        final Object $currentTime = this.getCurrentTime();
        result = result * PRIME + ($currentTime == null ? 43 : $currentTime.hashCode());
        final Object $formattedVoltage = this.getFormattedVoltage();
        result = result * PRIME + ($formattedVoltage == null ? 43 : $formattedVoltage.hashCode());
        final Object $connectivityStatus = this.getConnectivityStatus();
        result = result * PRIME + ($connectivityStatus == null ? 43 : $connectivityStatus.hashCode());
        final Object $formattedUpdatedAtTime = this.getFormattedUpdatedAtTime();
        result = result * PRIME + ($formattedUpdatedAtTime == null ? 43 : $formattedUpdatedAtTime.hashCode());
        final Object $formattedShortLastTime = this.getFormattedShortLastTime();
        result = result * PRIME + ($formattedShortLastTime == null ? 43 : $formattedShortLastTime.hashCode());
        return result;
    }

    /**
     * A subclass that adds state can override this to accept only its own type; equals calls it on
     * the other object, not on this one.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof ZalrevelPirDeviceEntity;
    }

    public ConnectionState getConnectivityStatus() {
        return connectivityStatus;
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public String getFormattedShortLastTime() {
        return formattedShortLastTime;
    }

    public String getFormattedUpdatedAtTime() {
        return formattedUpdatedAtTime;
    }

    public String getFormattedVoltage() {
        return formattedVoltage;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getName() {
        return name;
    }

    public SignalStrength getSignalStrength() {
        return signalStrength;
    }

    public boolean isLostConnectionAlarming() {
        return lostConnectionAlarming;
    }

    public boolean isScreenFired() {
        return screenFired;
    }

    public boolean isVoltageAlarming() {
        return voltageAlarming;
    }

    /**
     * Mutable holder for the entity's values. Only the uniqueId, name and signalStrength setters
     * reject null; uniqueId and name are still required, since build passes an unset null to the
     * constructor, which throws. The remaining fields may stay null or false.
     */
    public static class ZalrevelPirDeviceEntityBuilder {
        private String uniqueId;
        private String name;
        private String friendlyName;
        /**
         * Records whether setSignalStrength ran, so build can tell an explicit value from the
         * untouched null field.
         */
        private boolean signalStrengthSet;
        private SignalStrength signalStrength;
        private String currentTime;
        private String formattedVoltage;
        private boolean voltageAlarming;
        private boolean lostConnectionAlarming;
        private boolean screenFired;
        private ConnectionState connectivityStatus;
        private String formattedUpdatedAtTime;
        private String formattedShortLastTime;

        ZalrevelPirDeviceEntityBuilder() {
        }

        /**
         * Reads the fields at call time, so further setter calls followed by another build produce
         * a new entity without touching the first.
         */
        public ZalrevelPirDeviceEntity build() {
            SignalStrength signalStrength = this.signalStrength;
            // Falls back to the default signal strength when none was set
            SignalStrength resolvedSignalStrength = !signalStrengthSet ? ZalrevelPirDeviceEntity.defaultSignalStrength() : signalStrength;
            return new ZalrevelPirDeviceEntity(this.uniqueId, this.name, this.friendlyName, resolvedSignalStrength, this.currentTime, this.formattedVoltage, this.voltageAlarming, this.lostConnectionAlarming, this.screenFired, this.connectivityStatus, this.formattedUpdatedAtTime, this.formattedShortLastTime);
        }

        public ZalrevelPirDeviceEntityBuilder setConnectivityStatus(ConnectionState connectivityStatus) {
            this.connectivityStatus = connectivityStatus;
            return this;
        }

        public ZalrevelPirDeviceEntityBuilder setCurrentTime(String currentTime) {
            this.currentTime = currentTime;
            return this;
        }

        public ZalrevelPirDeviceEntityBuilder setFormattedShortLastTime(String formattedShortLastTime) {
            this.formattedShortLastTime = formattedShortLastTime;
            return this;
        }

        public ZalrevelPirDeviceEntityBuilder setFormattedUpdatedAtTime(String formattedUpdatedAtTime) {
            this.formattedUpdatedAtTime = formattedUpdatedAtTime;
            return this;
        }

        public ZalrevelPirDeviceEntityBuilder setFormattedVoltage(String formattedVoltage) {
            this.formattedVoltage = formattedVoltage;
            return this;
        }

        public ZalrevelPirDeviceEntityBuilder setFriendlyName(String friendlyName) {
            this.friendlyName = friendlyName;
            return this;
        }

        public ZalrevelPirDeviceEntityBuilder setLostConnectionAlarming(boolean lostConnectionAlarming) {
            this.lostConnectionAlarming = lostConnectionAlarming;
            return this;
        }

        public ZalrevelPirDeviceEntityBuilder setScreenFired(boolean screenFired) {
            this.screenFired = screenFired;
            return this;
        }

        public ZalrevelPirDeviceEntityBuilder setVoltageAlarming(boolean voltageAlarming) {
            this.voltageAlarming = voltageAlarming;
            return this;
        }

        public ZalrevelPirDeviceEntityBuilder setName(@NonNull String name) {
            if (name == null) {
                throw new NullPointerException("name is marked non-null but is null");
            } else {
                this.name = name;
                return this;
            }
        }

        /**
         * Rejects null before marking the value as set, so signalStrengthSet true always comes
         * with a non-null value.
         */
        public ZalrevelPirDeviceEntityBuilder setSignalStrength(@NonNull SignalStrength signalStrength) {
            if (signalStrength == null) {
                throw new NullPointerException("signalStrength is marked non-null but is null");
            } else {
                this.signalStrength = signalStrength;
                this.signalStrengthSet = true;
                return this;
            }
        }

        public ZalrevelPirDeviceEntityBuilder setUniqueId(@NonNull String uniqueId) {
            if (uniqueId == null) {
                throw new NullPointerException("uniqueId is marked non-null but is null");
            } else {
                this.uniqueId = uniqueId;
                return this;
            }
        }

        public String toString() {
            // The signalStrength$value entry prints the raw field, which stays null until
            // setSignalStrength is called even though build would use NoSignal.
            return "ZalrevelPirDeviceEntity.ZalrevelPirDeviceEntityBuilder(uniqueId=" + this.uniqueId + ", name=" + this.name + ", friendlyName=" + this.friendlyName + ", signalStrength$value=" + this.signalStrength + ", currentTime=" + this.currentTime + ", formattedVoltage=" + this.formattedVoltage + ", isVoltageAlarming=" + this.voltageAlarming + ", isLostConnectionAlarming=" + this.lostConnectionAlarming + ", isScreenFired=" + this.screenFired + ", connectivityStatus=" + this.connectivityStatus + ", formattedUpdatedAtTime=" + this.formattedUpdatedAtTime + ", formattedShortLastTime=" + this.formattedShortLastTime + ")";
        }
    }
}
