/*
 * Holds one display snapshot for either a battery group or a single battery, with readings already
 * turned into strings. A non-null group puts the entity in group mode; otherwise the batteries
 * list is expected to hold exactly one battery, which getBattery, getLabel, compareByName and
 * needsAttention then read. Outside the package, instances come from DeviceEntityBuilder, whose
 * build passes every collected value to the constructor, where the required ones are checked for
 * null. equals and hashCode cover every stored value, so two snapshots of the same battery with
 * different readings are not equal.
 */
package app.fenvivio;

import app.battery.TemperatureLevel;
import app.device4.ServiceLevel;
import app.reflect.ChargeState;
import collections.ArrayConverter;
import device.DeviceCategory;


import java.util.Comparator;
import java.util.List;

import lombok.Getter;
import lombok.NonNull;

public final class DeviceEntity implements Device, HasAlert {

    /**
     * Callers reach it through getGroup, which throws IllegalStateException when it is null, so
     * code in this class that must tolerate a null group reads the field directly. Its presence
     * alone decides isGroup.
     */
    @Getter
    private final BatteriesGroupEntity group;
    /**
     * The list passed in is stored as is, not copied, so later changes made by the caller show
     * through getBatteries, equals and hashCode. In single-battery mode getBattery requires it to
     * hold exactly one entry.
     */
    @Getter
    private final List<BatteryEntity> batteries;
    /**
     * Stored without any range check; the builder leaves it at 0 when setStateOfCharge is never
     * called.
     */
    @Getter
    private final int stateOfCharge;
    @Getter
    @NonNull
    private final String currentFormatted;
    @Getter
    @NonNull
    private final String temperatureFormatted;
    @Getter
    @NonNull
    private final TemperatureLevel temperatureLevel;
    @Getter
    @NonNull
    private final ChargeState chargingState;
    @Getter
    @NonNull
    private final String usedCapacity;
    @Getter
    @NonNull
    private final String timeRemaining;
    @Getter
    private final boolean beldaDorOptionRequired;
    /**
     * May be null; neither the builder nor the constructor requires it.
     */
    @Getter
    private final ServiceLevel temperatureState;
    /**
     * Used only for display, equality and hashing; needsAttention asks each battery's own
     * isMultiplexerDevice instead of this flag.
     */
    @Getter
    private final boolean multiplexer;
    @Getter
    private final boolean calibrating;
    @Getter
    @NonNull
    private final String voltageFormatted;
    /**
     * May be null; it is compared and hashed null-safely like the other reference fields.
     */
    @Getter
    private final String formattedShortLastTime;

    DeviceEntity(BatteriesGroupEntity group, @NonNull List<BatteryEntity> batteries, int stateOfCharge, @NonNull String currentFormatted, @NonNull String temperatureFormatted, @NonNull TemperatureLevel temperatureLevel, @NonNull ChargeState chargingState, @NonNull String usedCapacity, @NonNull String timeRemaining, boolean beldaDorOptionRequired, ServiceLevel temperatureState, boolean multiplexer, boolean calibrating, @NonNull String voltageFormatted, String formattedShortLastTime) {
        if (batteries == null)
            throw new NullPointerException("batteries is marked non-null but is null");
        if (currentFormatted == null)
            throw new NullPointerException("currentFormatted is marked non-null but is null");
        if (temperatureFormatted == null)
            throw new NullPointerException("temperatureFormatted is marked non-null but is null");
        if (temperatureLevel == null)
            throw new NullPointerException("temperatureLevel is marked non-null but is null");
        if (chargingState == null)
            throw new NullPointerException("chargingState is marked non-null but is null");
        if (usedCapacity == null)
            throw new NullPointerException("usedCapacity is marked non-null but is null");
        if (timeRemaining == null)
            throw new NullPointerException("timeRemaining is marked non-null but is null");
        if (voltageFormatted == null)
            throw new NullPointerException("voltageFormatted is marked non-null but is null");
        this.group = group;
        this.batteries = batteries;
        this.stateOfCharge = stateOfCharge;
        this.currentFormatted = currentFormatted;
        this.temperatureFormatted = temperatureFormatted;
        this.temperatureLevel = temperatureLevel;
        this.chargingState = chargingState;
        this.usedCapacity = usedCapacity;
        this.timeRemaining = timeRemaining;
        this.beldaDorOptionRequired = beldaDorOptionRequired;
        this.temperatureState = temperatureState;
        this.multiplexer = multiplexer;
        this.calibrating = calibrating;
        this.voltageFormatted = voltageFormatted;
        this.formattedShortLastTime = formattedShortLastTime;
    }

    /**
     * Applied to each member by needsAttention in group mode. A battery flagged as a multiplexer
     * device passes when either its hub status or its own status is one NetworkStates accepts; any
     * other battery passes only on its own status.
     */
    private static boolean isBatteryConnected(BatteryEntity device) {
        if (device.isMultiplexerDevice())
            return NetworkStates.isEitherActive(device.getHubConnectivityStatus(), device.getConnectivityStatus());
        else
            return NetworkStates.isActive(device.getConnectivityStatus());
    }

    /**
     * Each call returns a new builder with every field unset.
     */
    public static DeviceEntityBuilder builder() {
        return new DeviceEntityBuilder();
    }

    /**
     * Sorting with this comparator calls getBattery on every non-group entity, so one entity whose
     * list does not hold exactly one battery makes the whole sort throw IllegalStateException.
     */
    public static Comparator<DeviceEntity> comparatorByName() {
        return (o1, o2) -> compareByName(o1, o2);
    }

    /**
     * Takes the group name in group mode and the single battery's name otherwise, then uses
     * String.compareTo, which is case-sensitive: "Zeta" sorts before "alpha" because 'Z' (90) is
     * below 'a' (97). A group and a battery are ordered by name alone, with no preference for
     * either kind.
     */
    private static int compareByName(DeviceEntity o1, DeviceEntity o2) {
        String name1 = o1.isGroup() ? o1.getGroup().getName() : o1.getBattery().getName();
        String name2 = o2.isGroup() ? o2.getGroup().getName() : o2.getBattery().getName();
        return name1.compareTo(name2);
    }

    /**
     * In group mode the result is true as soon as any member passes isBatteryConnected, so an
     * empty group gives false.
     */
    @Override
    public boolean needsAttention() {
        if (isGroup())
            return getBatteries().stream().anyMatch(DeviceEntity::isBatteryConnected);
        // getBattery enforces the one-battery rule here, and the test that follows is the same
        // hub-or-own check that isBatteryConnected applies to group members.
        BatteryEntity battery = getBattery();
        if (battery.isMultiplexerDevice())
            return NetworkStates.isEitherActive(battery.getHubConnectivityStatus(), battery.getConnectivityStatus());
        else
            return NetworkStates.isActive(battery.getConnectivityStatus());
    }

    @Override
    public String getLabel() {
        // Group mode returns the group's label; otherwise the single battery's label, which throws
        // through getBattery when the list does not hold exactly one. Through Device.getUniqueId
        // this label is also the entity's unique id.
        return isGroup() ? group.getLabel() : getBattery().getLabel();
    }

    @Override
    public DeviceCategory getDeviceType() {
        // Reports Battery for group entities too, so this value cannot tell a group from a single
        // battery; isGroup does that.
        return DeviceCategory.Battery;
    }

    /**
     * Compares the primitive fields first, then every reference field with null-safe equals. As
     * the class is final, the instanceof check alone keeps equals symmetric. Example: two
     * snapshots of the same battery differing only in stateOfCharge, 50 against 51, return false
     * at the first comparison.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof DeviceEntity)) return false;
        final DeviceEntity other = (DeviceEntity) o;
        if (this.getStateOfCharge() != other.getStateOfCharge()) return false;
        if (this.isBeldaDorOptionRequired() != other.isBeldaDorOptionRequired())
            return false;
        if (this.isMultiplexer() != other.isMultiplexer()) return false;
        if (this.isCalibrating() != other.isCalibrating()) return false;
        // Reads the field rather than calling getGroup, because getGroup throws for single-battery
        // entities and equals must still work for them.
        final Object this$group = this.group;
        final Object other$group = other.group;
        if (this$group == null ? other$group != null : !this$group.equals(other$group))
            return false;
        final Object this$batteries = this.getBatteries();
        final Object other$batteries = other.getBatteries();
        // List.equals compares element by element in order, so the same batteries listed in a
        // different order make the entities unequal.
        if (this$batteries == null ? other$batteries != null : !this$batteries.equals(other$batteries))
            return false;
        final Object this$currentFormatted = this.getCurrentFormatted();
        final Object other$currentFormatted = other.getCurrentFormatted();
        if (this$currentFormatted == null ? other$currentFormatted != null : !this$currentFormatted.equals(other$currentFormatted))
            return false;
        final Object this$temperatureFormatted = this.getTemperatureFormatted();
        final Object other$temperatureFormatted = other.getTemperatureFormatted();
        if (this$temperatureFormatted == null ? other$temperatureFormatted != null : !this$temperatureFormatted.equals(other$temperatureFormatted))
            return false;
        final Object this$temperatureLevel = this.getTemperatureLevel();
        final Object other$temperatureLevel = other.getTemperatureLevel();
        if (this$temperatureLevel == null ? other$temperatureLevel != null : !this$temperatureLevel.equals(other$temperatureLevel))
            return false;
        final Object this$chargingState = this.getChargingState();
        final Object other$chargingState = other.getChargingState();
        if (this$chargingState == null ? other$chargingState != null : !this$chargingState.equals(other$chargingState))
            return false;
        final Object this$usedCapacity = this.getUsedCapacity();
        final Object other$usedCapacity = other.getUsedCapacity();
        if (this$usedCapacity == null ? other$usedCapacity != null : !this$usedCapacity.equals(other$usedCapacity))
            return false;
        final Object this$timeRemaining = this.getTimeRemaining();
        final Object other$timeRemaining = other.getTimeRemaining();
        if (this$timeRemaining == null ? other$timeRemaining != null : !this$timeRemaining.equals(other$timeRemaining))
            return false;
        final Object this$temperatureState = this.getTemperatureState();
        final Object other$temperatureState = other.getTemperatureState();
        if (this$temperatureState == null ? other$temperatureState != null : !this$temperatureState.equals(other$temperatureState))
            return false;
        final Object this$voltageFormatted = this.voltageFormatted;
        final Object other$voltageFormatted = other.voltageFormatted;
        if (this$voltageFormatted == null ? other$voltageFormatted != null : !this$voltageFormatted.equals(other$voltageFormatted))
            return false;
        final Object this$formattedShortLastTime = this.formattedShortLastTime;
        final Object other$formattedShortLastTime = other.formattedShortLastTime;
        return this$formattedShortLastTime == null ? other$formattedShortLastTime == null : this$formattedShortLastTime.equals(other$formattedShortLastTime);
    }

    /**
     * Uses the same fields as equals, folded as result * 59 + fieldHash starting from 1. A boolean
     * adds 79 or 97 and a null adds 43. For example, stateOfCharge 50 gives 1*59+50 = 109, and
     * beldaDorOptionRequired true then gives 109*59+79 = 6510. Int overflow wraps, which
     * does not matter for hashing.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getStateOfCharge();
        result = result * PRIME + (this.isBeldaDorOptionRequired() ? 79 : 97);
        result = result * PRIME + (this.isMultiplexer() ? 79 : 97);
        result = result * PRIME + (this.isCalibrating() ? 79 : 97);
        // As in equals, the field is read directly, so a single-battery entity hashes its null
        // group as 43 instead of throwing through getGroup.
        final Object $group = this.group;
        result = result * PRIME + ($group == null ? 43 : $group.hashCode());
        final Object $batteries = this.getBatteries();
        result = result * PRIME + ($batteries == null ? 43 : $batteries.hashCode());
        final Object $currentFormatted = this.getCurrentFormatted();
        result = result * PRIME + ($currentFormatted == null ? 43 : $currentFormatted.hashCode());
        final Object $temperatureFormatted = this.getTemperatureFormatted();
        result = result * PRIME + ($temperatureFormatted == null ? 43 : $temperatureFormatted.hashCode());
        final Object $temperatureLevel = this.getTemperatureLevel();
        result = result * PRIME + ($temperatureLevel == null ? 43 : $temperatureLevel.hashCode());
        final Object $chargingState = this.getChargingState();
        result = result * PRIME + ($chargingState == null ? 43 : $chargingState.hashCode());
        final Object $usedCapacity = this.getUsedCapacity();
        result = result * PRIME + ($usedCapacity == null ? 43 : $usedCapacity.hashCode());
        final Object $timeRemaining = this.getTimeRemaining();
        result = result * PRIME + ($timeRemaining == null ? 43 : $timeRemaining.hashCode());
        final Object $temperatureState = this.getTemperatureState();
        result = result * PRIME + ($temperatureState == null ? 43 : $temperatureState.hashCode());
        final Object $voltageFormatted = this.voltageFormatted;
        result = result * PRIME + ($voltageFormatted == null ? 43 : $voltageFormatted.hashCode());
        final Object $formattedShortLastTime = this.formattedShortLastTime;
        result = result * PRIME + ($formattedShortLastTime == null ? 43 : $formattedShortLastTime.hashCode());
        return result;
    }

    /**
     * Throws IllegalStateException in group mode and whenever the list is empty or holds several
     * batteries; otherwise hands the list to ArrayConverter.first and casts the result.
     */
    public BatteryEntity getBattery() {
        if (isGroup() || batteries.size() != 1)
            throw new IllegalStateException("Group or many batteries");
        return (BatteryEntity) ArrayConverter.first(batteries);
    }

    /**
     * Guards single-battery mode, where the field is null, so callers get an IllegalStateException
     * rather than a null group.
     */
    public BatteriesGroupEntity getGroup() {
        if (!isGroup())
            throw new IllegalStateException("Device is not a group");
        return group;
    }

    public boolean isGroup() {
        return group != null;
    }

    /**
     * Collects values in mutable fields until build. Setters for the eight required reference
     * fields (batteries, currentFormatted, temperatureFormatted, temperatureLevel, chargingState,
     * usedCapacity, timeRemaining, voltageFormatted) reject null at once, but a required field
     * that is never set stays null and build then fails with the constructor's
     * NullPointerException. Unset ints and booleans stay 0 and false. Every setter returns the
     * builder, so calls chain in any order.
     */
    public static class DeviceEntityBuilder {
        private BatteriesGroupEntity group;
        private List<BatteryEntity> batteries;
        private int stateOfCharge;
        private String currentFormatted;
        private String temperatureFormatted;
        private TemperatureLevel temperatureLevel;
        private ChargeState chargingState;
        private String usedCapacity;
        private String timeRemaining;
        private boolean beldaDorOptionRequired;
        private ServiceLevel temperatureState;
        private boolean multiplexer;
        private boolean calibrating;
        private String voltageFormatted;
        private String formattedShortLastTime;

        DeviceEntityBuilder() {
        }

        public DeviceEntityBuilder setBatteries(List<BatteryEntity> batteries) {
            if (batteries == null) {
                throw new NullPointerException("batteries is marked non-null but is null");
            }
            this.batteries = batteries;
            return this;
        }

        /**
         * Passes the current fields straight through, so calling build twice yields two entities
         * that hold the very same batteries list.
         */
        public DeviceEntity build() {
            return new DeviceEntity(this.group, this.batteries, this.stateOfCharge, this.currentFormatted, this.temperatureFormatted, this.temperatureLevel, this.chargingState, this.usedCapacity, this.timeRemaining, this.beldaDorOptionRequired, this.temperatureState, this.multiplexer, this.calibrating, this.voltageFormatted, this.formattedShortLastTime);
        }

        public DeviceEntityBuilder setChargingState(ChargeState chargingState) {
            if (chargingState == null) {
                throw new NullPointerException("chargingState is marked non-null but is null");
            }
            this.chargingState = chargingState;
            return this;
        }

        public DeviceEntityBuilder setCurrentFormatted(String currentFormatted) {
            if (currentFormatted == null) {
                throw new NullPointerException("currentFormatted is marked non-null but is null");
            }
            this.currentFormatted = currentFormatted;
            return this;
        }

        public DeviceEntityBuilder setFormattedShortLastTime(String formattedShortLastTime) {
            this.formattedShortLastTime = formattedShortLastTime;
            return this;
        }

        /**
         * Accepts null, which puts the built entity in single-battery mode, so a group set earlier
         * can be cleared this way.
         */
        public DeviceEntityBuilder setGroup(BatteriesGroupEntity group) {
            this.group = group;
            return this;
        }

        public DeviceEntityBuilder setCalibrating(boolean calibrating) {
            this.calibrating = calibrating;
            return this;
        }

        public DeviceEntityBuilder setMultiplexer(boolean multiplexer) {
            this.multiplexer = multiplexer;
            return this;
        }

        public DeviceEntityBuilder setBeldaDorOptionRequired(boolean beldaDorOptionRequired) {
            this.beldaDorOptionRequired = beldaDorOptionRequired;
            return this;
        }

        public DeviceEntityBuilder setStateOfCharge(int stateOfCharge) {
            this.stateOfCharge = stateOfCharge;
            return this;
        }

        public DeviceEntityBuilder setTemperatureFormatted(String temperatureFormatted) {
            if (temperatureFormatted == null) {
                throw new NullPointerException("temperatureFormatted is marked non-null but is null");
            }
            this.temperatureFormatted = temperatureFormatted;
            return this;
        }

        public DeviceEntityBuilder setTemperatureLevel(TemperatureLevel temperatureLevel) {
            if (temperatureLevel == null) {
                throw new NullPointerException("temperatureLevel is marked non-null but is null");
            }
            this.temperatureLevel = temperatureLevel;
            return this;
        }

        public DeviceEntityBuilder setTemperatureState(ServiceLevel temperatureState) {
            this.temperatureState = temperatureState;
            return this;
        }

        public DeviceEntityBuilder setTimeRemaining(String timeRemaining) {
            if (timeRemaining == null) {
                throw new NullPointerException("timeRemaining is marked non-null but is null");
            }
            this.timeRemaining = timeRemaining;
            return this;
        }

        public DeviceEntityBuilder setUsedCapacity(String usedCapacity) {
            if (usedCapacity == null) {
                throw new NullPointerException("usedCapacity is marked non-null but is null");
            }
            this.usedCapacity = usedCapacity;
            return this;
        }

        public DeviceEntityBuilder setVoltageFormatted(String voltageFormatted) {
            if (voltageFormatted == null) {
                throw new NullPointerException("voltageFormatted is marked non-null but is null");
            }
            this.voltageFormatted = voltageFormatted;
            return this;
        }

        public String toString() {
            // Prints every collected value, nulls included, with the boolean fields shown under
            // "is"-prefixed names.
            return "DeviceEntity.DeviceEntityBuilder(group=" + this.group + ", batteries=" + this.batteries + ", stateOfCharge=" + this.stateOfCharge + ", currentFormatted=" + this.currentFormatted + ", temperatureFormatted=" + this.temperatureFormatted + ", temperatureLevel=" + this.temperatureLevel + ", chargingState=" + this.chargingState + ", usedCapacity=" + this.usedCapacity + ", timeRemaining=" + this.timeRemaining + ", isBeldaDorOptionRequired=" + this.beldaDorOptionRequired + ", temperatureState=" + this.temperatureState + ", isMultiplexer=" + this.multiplexer + ", isCalibrating=" + this.calibrating + ", voltageFormatted=" + this.voltageFormatted + ", formattedShortLastTime=" + this.formattedShortLastTime + ")";
        }
    }
}
