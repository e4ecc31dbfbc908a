/*
 * Holds one battery's identity, readings and status flags, plus the state of the hub it reports
 * through, and makes instances only through the nested builder. The builder pairs each field that
 * has a default with a boolean flag, and build() replaces every field never set with the value
 * from the matching default method. It then passes all 26 values in order to the package-private
 * constructor, which rejects null in seven required fields. The entity has no setters. Its
 * equality and hash cover every field, matches() delegates to that equality, and getLabel()
 * exposes only the unique id.
 */
package app.fenvivio;

import app.battery.ConnectionState;
import app.battery4.ControlState;
import app.common.ItemMatcher;
import app.common.Labeled;
import app.device4.ServiceLevel;
import app.profile.WorkspaceProfileId;
import app.reflect.SignalStrength;
import util.StringUtils;

import java.util.Collections;
import java.util.List;

/**
 * The two interfaces use different identities: getLabel() reports only uniqueId, while matches()
 * needs every field to be equal, so two snapshots of the same battery with different readings
 * share a label but do not match.
 */
public final class BatteryEntity implements Labeled, ItemMatcher {
    /**
     * Required and never null once built. It is read directly as a field in equals and hashCode
     * because the class has no getter named for it; getLabel() is its only accessor.
     */
    private String uniqueId;
    /**
     * Required. getDisplayName() shows it whenever friendlyName is null or blank.
     */
    private String name;
    /**
     * Optional and may stay null; only getDisplayName() decides whether it is usable.
     */
    private String friendlyName;
    /**
     * This is the only boolean with a default of true. It is true unless the builder's setter was
     * called, even with false.
     */
    private boolean statusNotificationEnabled;
    /**
     * Required; becomes NoSignal when the builder never sets it.
     */
    private SignalStrength signalStrength;
    /**
     * Required and has no default, so a builder that never calls setConnectivityStatus makes
     * build() throw.
     */
    private final ConnectionState connectivityStatus;
    /**
     * This field and the five readings below it are kept as text and never parsed here. Each is
     * null when unset, and each may also be set to null explicitly.
     */
    private String stateOfCharge;
    private String voltage;
    private String current;
    private String usedCapacity;
    private String timeRemaining;
    private String temperature;
    private String cycleCount;
    /**
     * This flag and the other booleans without a Set flag take false when the builder never sets
     * them.
     */
    private final boolean beldaDorOptionRequired;
    private final boolean winterModeSupported;
    /**
     * Nullable with no default; a builder that skips setWinterMode passes null through.
     */
    private final ControlState winterMode;
    private final ServiceLevel temperatureState;
    /**
     * A raw List that defaults to an empty list. The constructor stores the reference it is given
     * without copying it.
     */
    private final List cells;
    /**
     * Together with multiplexerName, which may be null, this has no default beyond false and null.
     */
    private final boolean multiplexerDevice;
    private final String multiplexerName;
    private final boolean moving;
    /**
     * Nullable. setWorkspaceProfileId does no null check.
     */
    private final WorkspaceProfileId workspaceProfileId;
    /**
     * A string that is already formatted. It is part of equals, so two snapshots that differ only
     * in this time are unequal.
     */
    private final String formattedUpdatedAtTime;
    private final boolean calibrating;
    /**
     * This field and hubConnectivityStatus below are required but always filled by the builder,
     * with NoSignal and Unknown, so only an explicit null passed to their setters fails.
     */
    private final SignalStrength hubSignalStrength;
    private final ConnectionState hubConnectivityStatus;

    // Falls back to the plain name when no friendly name is set
    public String getDisplayName() {
        return StringUtils.isBlank(friendlyName)?name:friendlyName;
    }

    /**
     * A typed form of equals. A null argument returns false through the instanceof check in
     * equals.
     */
    public boolean isEqualTo(BatteryEntity other) {
        return equals(other);
    }

    /**
     * The default methods below are package-private. build() calls each one only when the matching
     * Set flag in the builder is false, and each returns the constant from a private helper.
     */
    static List defaultCells() {
        return emptyCellList();
    }

    static String defaultCurrent() {
        return nullCurrent();
    }

    static String defaultCycleCount() {
        return nullCycleCount();
    }

    static ConnectionState defaultHubConnectivityStatus() {
        return unknownConnectivityStatus();
    }

    static SignalStrength defaultHubSignalStrength() {
        return noHubSignalStrength();
    }

    /**
     * This is the one default that is true, so an entity built without
     * setStatusNotificationEnabled has notifications enabled.
     */
    static boolean defaultStatusNotificationEnabled() {
        return trueValue();
    }

    static SignalStrength defaultSignalStrength() {
        return noSignalStrength();
    }

    static String defaultStateOfCharge() {
        return nullStateOfCharge();
    }

    static String defaultTemperature() {
        return nullTemperature();
    }

    static String defaultTimeRemaining() {
        return nullTimeRemaining();
    }

    static String defaultUsedCapacity() {
        return nullUsedCapacity();
    }

    static String defaultVoltage() {
        return nullVoltage();
    }

    /**
     * Collections.emptyList() is immutable, so adding to getCells() of an entity built without
     * setCells throws UnsupportedOperationException.
     */
    private static List emptyCellList() {
        return Collections.emptyList();
    }

    private static String nullCurrent() {
        return null;
    }

    private static String nullCycleCount() {
        return null;
    }

    /**
     * Hub connectivity starts as Unknown, while the battery's own connectivityStatus has no
     * default at all.
     */
    private static ConnectionState unknownConnectivityStatus() {
        return ConnectionState.Unknown;
    }

    private static SignalStrength noHubSignalStrength() {
        return SignalStrength.NoSignal;
    }

    private static boolean trueValue() {
        return true;
    }

    private static SignalStrength noSignalStrength() {
        return SignalStrength.NoSignal;
    }

    private static String nullStateOfCharge() {
        return null;
    }

    private static String nullTemperature() {
        return null;
    }

    private static String nullTimeRemaining() {
        return null;
    }

    private static String nullUsedCapacity() {
        return null;
    }

    private static String nullVoltage() {
        return null;
    }

    /**
     * Each call returns a new builder with every field at its Java default and every Set flag
     * false.
     */
    public static BatteryEntityBuilder builder() {
        return new BatteryEntityBuilder();
    }

    /**
     * A mutable collector that checks nothing across fields until build(). A Set flag shows that a
     * setter ran, even when it stored null or false, so a field left unset and a field set to null
     * or false can resolve differently.
     */
    public static class BatteryEntityBuilder {
        /**
         * This flag records that cells was set. Its setter rejects null, so the flag implies a
         * non-null list.
         */
        private boolean cellsSet;
        private List cells;
        private boolean multiplexerDevice;
        private String multiplexerName;
        private boolean moving;
        private WorkspaceProfileId workspaceProfileId;
        private String formattedUpdatedAtTime;
        private boolean calibrating;
        private boolean hubSignalStrengthSet;
        private SignalStrength hubSignalStrength;
        private boolean hubConnectivityStatusSet;
        private ConnectionState hubConnectivityStatus;
        private String uniqueId;
        private String name;
        private String friendlyName;
        /**
         * A primitive boolean cannot show "never set", so this flag decides between the explicit
         * value and the default of true. For example, setStatusNotificationEnabled(false) sets the
         * flag, and build() yields false instead of true.
         */
        private boolean statusNotificationEnabledSet;
        private boolean statusNotificationEnabled;
        private boolean signalStrengthSet;
        private SignalStrength signalStrength;
        /**
         * This field has no Set flag and no default. It stays null until set, and the
         * constructor's null check then fails the build.
         */
        private ConnectionState connectivityStatus;
        private boolean stateOfChargeSet;
        private String stateOfCharge;
        private boolean voltageSet;
        private String voltage;
        private boolean currentSet;
        private String current;
        private boolean usedCapacitySet;
        private String usedCapacity;
        private boolean timeRemainingSet;
        private String timeRemaining;
        private boolean temperatureSet;
        private String temperature;
        private boolean cycleCountSet;
        private String cycleCount;
        /**
         * The four fields from here to temperatureState have no flags. They reach the constructor
         * as false or null if never set.
         */
        private boolean beldaDorOptionRequired;
        private boolean winterModeSupported;
        private ControlState winterMode;
        private ServiceLevel temperatureState;

        /**
         * No null check, so an explicit null is accepted and is the same as never calling this
         * setter.
         */
        public BatteryEntityBuilder setWorkspaceProfileId(WorkspaceProfileId workspaceProfileId) {
            this.workspaceProfileId = workspaceProfileId;
            return this;
        }

        /**
         * Resolves each flagged field to its explicit or default value, then hands everything to
         * the constructor, which does the null checks. Builder state is not reset, so repeated
         * calls make separate entities that hold the same cells reference if one was set.
         */
        public BatteryEntity build() {
            // Example: when the setter was never called, the flag is false, the default method
            // returns true, and the entity reports notifications enabled.
            boolean statusNotificationEnabled$value = !statusNotificationEnabledSet?BatteryEntity.defaultStatusNotificationEnabled():this.statusNotificationEnabled;
            SignalStrength signalStrength$value = !signalStrengthSet?BatteryEntity.defaultSignalStrength():this.signalStrength;
            String stateOfCharge$value = !stateOfChargeSet?BatteryEntity.defaultStateOfCharge():this.stateOfCharge;
            String voltage$value = !voltageSet?BatteryEntity.defaultVoltage():this.voltage;
            String current$value = !currentSet?BatteryEntity.defaultCurrent():this.current;
            String usedCapacity$value = !usedCapacitySet?BatteryEntity.defaultUsedCapacity():this.usedCapacity;
            String timeRemaining$value = !timeRemainingSet?BatteryEntity.defaultTimeRemaining():this.timeRemaining;
            String temperature$value = !temperatureSet?BatteryEntity.defaultTemperature():this.temperature;
            String cycleCount$value = !cycleCountSet?BatteryEntity.defaultCycleCount():this.cycleCount;
            // Only here does the empty default list replace cells; an explicit list passes through
            // as the same reference.
            List cells$value = !cellsSet?BatteryEntity.defaultCells():this.cells;
            SignalStrength hubSignalStrength$value = !hubSignalStrengthSet?BatteryEntity.defaultHubSignalStrength():this.hubSignalStrength;
            ConnectionState hubConnectivityStatus$value = !hubConnectivityStatusSet?BatteryEntity.defaultHubConnectivityStatus():this.hubConnectivityStatus;
            // Arguments are positional and must follow the constructor's parameter order exactly.
            // Many neighbouring parameters are Strings or booleans, so swapping two of them still
            // compiles and silently misassigns values.
            return new BatteryEntity(uniqueId, name, friendlyName, statusNotificationEnabled$value, signalStrength$value, connectivityStatus, stateOfCharge$value, voltage$value, current$value, usedCapacity$value, timeRemaining$value, temperature$value, cycleCount$value, beldaDorOptionRequired, winterModeSupported, winterMode, temperatureState, cells$value, multiplexerDevice, multiplexerName, moving, workspaceProfileId, formattedUpdatedAtTime, calibrating, hubSignalStrength$value, hubConnectivityStatus$value);
        }

        /**
         * Rejects null at once with the same message the constructor would use. The Set flag is
         * set only after the check passes, so a failed call leaves the builder as it was.
         */
        public BatteryEntityBuilder setCells(List cells) {
            if(cells == null) {
                throw new NullPointerException("cells is marked non-null but is null");
            } else {
                this.cells = cells;
                cellsSet = true;
                return this;
            }
        }

        /**
         * The null check here is the only early guard for this field; skipping the setter defers
         * the failure to build().
         */
        public BatteryEntityBuilder setConnectivityStatus(ConnectionState connectivityStatus) {
            if(connectivityStatus == null) {
                throw new NullPointerException("connectivityStatus is marked non-null but is null");
            } else {
                this.connectivityStatus = connectivityStatus;
                return this;
            }
        }

        /**
         * Accepts null and still sets the flag, so the entity gets null. That equals the default
         * today, but it would differ if the default method changed.
         */
        public BatteryEntityBuilder setCurrent(String current) {
            this.current = current;
            this.currentSet = true;
            return this;
        }

        public BatteryEntityBuilder setCycleCount(String cycleCount) {
            this.cycleCount = cycleCount;
            this.cycleCountSet = true;
            return this;
        }

        /**
         * Stored as given; nothing here checks its format.
         */
        public BatteryEntityBuilder setFormattedUpdatedAtTime(String formattedUpdatedAtTime) {
            this.formattedUpdatedAtTime = formattedUpdatedAtTime;
            return this;
        }

        /**
         * Accepts null or blank; either makes getDisplayName() fall back to name.
         */
        public BatteryEntityBuilder setFriendlyName(String friendlyName) {
            this.friendlyName = friendlyName;
            return this;
        }

        /**
         * Rejecting null here keeps hubConnectivityStatusSet from being true alongside a null
         * value, which the constructor would then reject.
         */
        public BatteryEntityBuilder setHubConnectivityStatus(ConnectionState hubConnectivityStatus) {
            if(hubConnectivityStatus == null) {
                throw new NullPointerException("hubConnectivityStatus is marked non-null but is null");
            } else {
                this.hubConnectivityStatus = hubConnectivityStatus;
                this.hubConnectivityStatusSet = true;
                return this;
            }
        }

        /**
         * Same pattern as the hub connectivity setter: the flag is set only for a non-null value.
         */
        public BatteryEntityBuilder setHubSignalStrength(SignalStrength hubSignalStrength) {
            if(hubSignalStrength == null) {
                throw new NullPointerException("hubSignalStrength is marked non-null but is null");
            } else {
                this.hubSignalStrength = hubSignalStrength;
                this.hubSignalStrengthSet = true;
                return this;
            }
        }

        /**
         * This setter and the plain boolean setters below overwrite on each call, and the last
         * call wins.
         */
        public BatteryEntityBuilder setCalibrating(boolean calibrating) {
            this.calibrating = calibrating;
            return this;
        }

        public BatteryEntityBuilder setMoving(boolean moving) {
            this.moving = moving;
            return this;
        }

        public BatteryEntityBuilder setMultiplexerDevice(boolean multiplexerDevice) {
            this.multiplexerDevice = multiplexerDevice;
            return this;
        }

        public BatteryEntityBuilder setBeldaDorOptionRequired(boolean beldaDorOptionRequired) {
            this.beldaDorOptionRequired = beldaDorOptionRequired;
            return this;
        }

        /**
         * Sets the flag even for false, which is the only way to get false for this field.
         */
        public BatteryEntityBuilder setStatusNotificationEnabled(boolean statusNotificationEnabled) {
            this.statusNotificationEnabled = statusNotificationEnabled;
            this.statusNotificationEnabledSet = true;
            return this;
        }

        public BatteryEntityBuilder setWinterModeSupported(boolean winterModeSupported) {
            this.winterModeSupported = winterModeSupported;
            return this;
        }

        public BatteryEntityBuilder setMultiplexerName(String multiplexerName) {
            this.multiplexerName = multiplexerName;
            return this;
        }

        /**
         * Rejects null early. A builder that never calls this still fails in the constructor,
         * because name starts as null.
         */
        public BatteryEntityBuilder setName(String name) {
            if(name == null) {
                throw new NullPointerException("name is marked non-null but is null");
            } else {
                this.name = name;
                return this;
            }
        }

        /**
         * The flag is set only after the null check, so a failed call leaves the NoSignal default
         * in effect.
         */
        public BatteryEntityBuilder setSignalStrength(SignalStrength signalStrength) {
            if(signalStrength == null) {
                throw new NullPointerException("signalStrength is marked non-null but is null");
            } else {
                this.signalStrength = signalStrength;
                this.signalStrengthSet = true;
                return this;
            }
        }

        /**
         * Nullable like the other reading setters; the flag records the call either way.
         */
        public BatteryEntityBuilder setStateOfCharge(String stateOfCharge) {
            this.stateOfCharge = stateOfCharge;
            this.stateOfChargeSet = true;
            return this;
        }

        public BatteryEntityBuilder setTemperature(String temperature) {
            this.temperature = temperature;
            this.temperatureSet = true;
            return this;
        }

        /**
         * Nullable with no flag, so an explicit null and a skipped call are the same.
         */
        public BatteryEntityBuilder setTemperatureState(ServiceLevel temperatureState) {
            this.temperatureState = temperatureState;
            return this;
        }

        public BatteryEntityBuilder setTimeRemaining(String timeRemaining) {
            this.timeRemaining = timeRemaining;
            this.timeRemainingSet = true;
            return this;
        }

        /**
         * Required. As with name, skipping this setter makes build() throw, because uniqueId has
         * no default.
         */
        public BatteryEntityBuilder setUniqueId(String uniqueId) {
            if(uniqueId == null) {
                throw new NullPointerException("uniqueId is marked non-null but is null");
            } else {
                this.uniqueId = uniqueId;
                return this;
            }
        }

        public BatteryEntityBuilder setUsedCapacity(String usedCapacity) {
            this.usedCapacity = usedCapacity;
            this.usedCapacitySet = true;
            return this;
        }

        public BatteryEntityBuilder setVoltage(String voltage) {
            this.voltage = voltage;
            this.voltageSet = true;
            return this;
        }

        /**
         * Nullable with no flag; the value passes straight to the constructor.
         */
        public BatteryEntityBuilder setWinterMode(ControlState winterMode) {
            this.winterMode = winterMode;
            return this;
        }

        @Override
        public String toString() {
            return "BatteryEntity.BatteryEntityBuilder(uniqueId=" + this.uniqueId + ", name=" + this.name + ", friendlyName=" + this.friendlyName + ", isStatusNotificationEnabled$value=" + this.statusNotificationEnabled + ", signalStrength$value=" + this.signalStrength + ", connectivityStatus=" + this.connectivityStatus + ", stateOfCharge$value=" + this.stateOfCharge + ", voltage$value=" + this.voltage + ", current$value=" + this.current + ", usedCapacity$value=" + this.usedCapacity + ", timeRemaining$value=" + this.timeRemaining + ", temperature$value=" + this.temperature + ", cycleCount$value=" + this.cycleCount + ", isBeldaDorOptionRequired=" + this.beldaDorOptionRequired + ", isWinterModeSupported=" + this.winterModeSupported + ", winterMode=" + this.winterMode + ", temperatureState=" + this.temperatureState + ", cells$value=" + this.cells + ", isMultiplexerDevice=" + this.multiplexerDevice + ", multiplexerName=" + this.multiplexerName + ", isMoving=" + this.moving + ", workspaceProfileId=" + this.workspaceProfileId + ", formattedUpdatedAtTime=" + this.formattedUpdatedAtTime + ", isCalibrating=" + this.calibrating + ", hubSignalStrength$value=" + this.hubSignalStrength + ", hubConnectivityStatus$value=" + this.hubConnectivityStatus + ")";
        }

        /**
         * Package-private, so code outside this package obtains builders only through
         * BatteryEntity.builder().
         */
        BatteryEntityBuilder() {
        }
    }

    /**
     * Returns the stored list itself. Changing its contents changes this entity's equals and
     * hashCode results.
     */
    public List getCells() {
        return cells;
    }

    /**
     * Never null, because the constructor rejects null for this field.
     */
    public ConnectionState getConnectivityStatus() {
        return connectivityStatus;
    }

    public String getCurrent() {
        return current;
    }

    public String getCycleCount() {
        return cycleCount;
    }

    public String getFormattedUpdatedAtTime() {
        return formattedUpdatedAtTime;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    /**
     * Never null: either set explicitly or defaulted to Unknown by the builder.
     */
    public ConnectionState getHubConnectivityStatus() {
        return hubConnectivityStatus;
    }

    /**
     * Never null: either set explicitly or defaulted to NoSignal by the builder.
     */
    public SignalStrength getHubSignalStrength() {
        return hubSignalStrength;
    }

    public String getMultiplexerName() {
        return multiplexerName;
    }

    public String getName() {
        return name;
    }

    /**
     * Never null for any entity that was built.
     */
    public SignalStrength getSignalStrength() {
        return signalStrength;
    }

    public String getStateOfCharge() {
        return stateOfCharge;
    }

    public String getTemperature() {
        return temperature;
    }

    public ServiceLevel getTemperatureState() {
        return temperatureState;
    }

    public String getTimeRemaining() {
        return timeRemaining;
    }

    public String getUsedCapacity() {
        return usedCapacity;
    }

    public String getVoltage() {
        return voltage;
    }

    public ControlState getWinterMode() {
        return winterMode;
    }

    public WorkspaceProfileId getWorkspaceProfileId() {
        return workspaceProfileId;
    }

    public boolean isCalibrating() {
        return calibrating;
    }

    public boolean isMoving() {
        return moving;
    }

    @Override
    public boolean matches(Object other) {
        return isEqualTo((BatteryEntity) other);
    }

    public boolean isMultiplexerDevice() {
        return multiplexerDevice;
    }

    @Override
    public String getLabel() {
        return uniqueId;
    }

    public boolean isBeldaDorOptionRequired() {
        return beldaDorOptionRequired;
    }

    public boolean isStatusNotificationEnabled() {
        return statusNotificationEnabled;
    }

    public boolean isWinterModeSupported() {
        return winterModeSupported;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof BatteryEntity)) {
            return false;
        }
        // The cast cannot fail, because the instanceof test above already returned false for any
        // other type or null.
        final BatteryEntity other = (BatteryEntity) o;
        if (this.isStatusNotificationEnabled() != other.isStatusNotificationEnabled()) return false;
        if (this.isBeldaDorOptionRequired() != other.isBeldaDorOptionRequired()) return false;
        if (this.isWinterModeSupported() != other.isWinterModeSupported()) return false;
        if (this.isMultiplexerDevice() != other.isMultiplexerDevice()) return false;
        if (this.isMoving() != other.isMoving()) return false;
        if (this.isCalibrating() != other.isCalibrating()) return false;
        final Object this$uniqueId = this.uniqueId;
        final Object other$uniqueId = other.uniqueId;
        // Each reference comparison treats two nulls as equal and one null as unequal. Otherwise
        // it uses the field's own equals, so "12.5" and "12.50" readings differ.
        if (this$uniqueId == null ? other$uniqueId != null : !this$uniqueId.equals(other$uniqueId)) return false;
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
        final Object this$connectivityStatus = this.getConnectivityStatus();
        final Object other$connectivityStatus = other.getConnectivityStatus();
        if (this$connectivityStatus == null ? other$connectivityStatus != null : !this$connectivityStatus.equals(other$connectivityStatus))
            return false;
        final Object this$stateOfCharge = this.getStateOfCharge();
        final Object other$stateOfCharge = other.getStateOfCharge();
        if (this$stateOfCharge == null ? other$stateOfCharge != null : !this$stateOfCharge.equals(other$stateOfCharge))
            return false;
        final Object this$voltage = this.getVoltage();
        final Object other$voltage = other.getVoltage();
        if (this$voltage == null ? other$voltage != null : !this$voltage.equals(other$voltage)) return false;
        final Object this$current = this.getCurrent();
        final Object other$current = other.getCurrent();
        if (this$current == null ? other$current != null : !this$current.equals(other$current)) return false;
        final Object this$usedCapacity = this.getUsedCapacity();
        final Object other$usedCapacity = other.getUsedCapacity();
        if (this$usedCapacity == null ? other$usedCapacity != null : !this$usedCapacity.equals(other$usedCapacity))
            return false;
        final Object this$timeRemaining = this.getTimeRemaining();
        final Object other$timeRemaining = other.getTimeRemaining();
        if (this$timeRemaining == null ? other$timeRemaining != null : !this$timeRemaining.equals(other$timeRemaining))
            return false;
        final Object this$temperature = this.getTemperature();
        final Object other$temperature = other.getTemperature();
        if (this$temperature == null ? other$temperature != null : !this$temperature.equals(other$temperature))
            return false;
        final Object this$cycleCount = this.getCycleCount();
        final Object other$cycleCount = other.getCycleCount();
        if (this$cycleCount == null ? other$cycleCount != null : !this$cycleCount.equals(other$cycleCount))
            return false;
        final Object this$winterMode = this.getWinterMode();
        final Object other$winterMode = other.getWinterMode();
        if (this$winterMode == null ? other$winterMode != null : !this$winterMode.equals(other$winterMode))
            return false;
        final Object this$temperatureState = this.getTemperatureState();
        final Object other$temperatureState = other.getTemperatureState();
        if (this$temperatureState == null ? other$temperatureState != null : !this$temperatureState.equals(other$temperatureState))
            return false;
        // List.equals compares element by element in order, so two entities holding the same cells
        // in a different order are unequal.
        final Object this$cells = this.getCells();
        final Object other$cells = other.getCells();
        if (this$cells == null ? other$cells != null : !this$cells.equals(other$cells)) return false;
        final Object this$multiplexerName = this.getMultiplexerName();
        final Object other$multiplexerName = other.getMultiplexerName();
        if (this$multiplexerName == null ? other$multiplexerName != null : !this$multiplexerName.equals(other$multiplexerName))
            return false;
        final Object this$workspaceProfileId = this.getWorkspaceProfileId();
        final Object other$workspaceProfileId = other.getWorkspaceProfileId();
        if (this$workspaceProfileId == null ? other$workspaceProfileId != null : !this$workspaceProfileId.equals(other$workspaceProfileId))
            return false;
        final Object this$formattedUpdatedAtTime = this.getFormattedUpdatedAtTime();
        final Object other$formattedUpdatedAtTime = other.getFormattedUpdatedAtTime();
        // Because this time string is compared, refreshing only the update time is enough to make
        // a new snapshot unequal to the old one.
        if (this$formattedUpdatedAtTime == null ? other$formattedUpdatedAtTime != null : !this$formattedUpdatedAtTime.equals(other$formattedUpdatedAtTime))
            return false;
        final Object this$hubSignalStrength = this.getHubSignalStrength();
        final Object other$hubSignalStrength = other.getHubSignalStrength();
        if (this$hubSignalStrength == null ? other$hubSignalStrength != null : !this$hubSignalStrength.equals(other$hubSignalStrength))
            return false;
        final Object this$hubConnectivityStatus = this.getHubConnectivityStatus();
        final Object other$hubConnectivityStatus = other.getHubConnectivityStatus();
        if (this$hubConnectivityStatus == null ? other$hubConnectivityStatus != null : !this$hubConnectivityStatus.equals(other$hubConnectivityStatus))
            return false;
        // Reached only when every one of the 26 comparisons above found a match.
        return true;
    }

    @Override
    public int hashCode() {
        // Each step is result = result * 59 + part. A boolean contributes 79 for true and 97 for
        // false, and a null reference contributes 43. For example, with statusNotificationEnabled
        // true and beldaDorOptionRequired false, the value is 1*59+79 = 138 after the first
        // step and 138*59+97 = 8239 after the second. Later steps overflow int and wrap silently,
        // which is harmless for hashing.
        int PRIME = 59;
        int result = 1;
        result = result * PRIME + (this.isStatusNotificationEnabled() ? 79 : 97);
        result = result * PRIME + (this.isBeldaDorOptionRequired() ? 79 : 97);
        result = result * PRIME + (this.isWinterModeSupported() ? 79 : 97);
        result = result * PRIME + (this.isMultiplexerDevice() ? 79 : 97);
        result = result * PRIME + (this.isMoving() ? 79 : 97);
        result = result * PRIME + (this.isCalibrating() ? 79 : 97);
        // The fields are hashed in the same order equals compares them. Changing the order changes
        // every hash value but not correctness.
        final Object $uniqueId = this.uniqueId;
        result = result * PRIME + ($uniqueId == null ? 43 : $uniqueId.hashCode());
        final Object $name = this.getName();
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        final Object $friendlyName = this.getFriendlyName();
        result = result * PRIME + ($friendlyName == null ? 43 : $friendlyName.hashCode());
        final Object $signalStrength = this.getSignalStrength();
        result = result * PRIME + ($signalStrength == null ? 43 : $signalStrength.hashCode());
        final Object $connectivityStatus = this.getConnectivityStatus();
        result = result * PRIME + ($connectivityStatus == null ? 43 : $connectivityStatus.hashCode());
        final Object $stateOfCharge = this.getStateOfCharge();
        result = result * PRIME + ($stateOfCharge == null ? 43 : $stateOfCharge.hashCode());
        final Object $voltage = this.getVoltage();
        result = result * PRIME + ($voltage == null ? 43 : $voltage.hashCode());
        final Object $current = this.getCurrent();
        result = result * PRIME + ($current == null ? 43 : $current.hashCode());
        final Object $usedCapacity = this.getUsedCapacity();
        result = result * PRIME + ($usedCapacity == null ? 43 : $usedCapacity.hashCode());
        final Object $timeRemaining = this.getTimeRemaining();
        result = result * PRIME + ($timeRemaining == null ? 43 : $timeRemaining.hashCode());
        final Object $temperature = this.getTemperature();
        result = result * PRIME + ($temperature == null ? 43 : $temperature.hashCode());
        final Object $cycleCount = this.getCycleCount();
        result = result * PRIME + ($cycleCount == null ? 43 : $cycleCount.hashCode());
        final Object $winterMode = this.getWinterMode();
        result = result * PRIME + ($winterMode == null ? 43 : $winterMode.hashCode());
        final Object $temperatureState = this.getTemperatureState();
        result = result * PRIME + ($temperatureState == null ? 43 : $temperatureState.hashCode());
        final Object $cells = this.getCells();
        // The list's hash depends on its current contents, so mutating cells after storing the
        // entity in a hash-based collection leaves it in the wrong bucket.
        result = result * PRIME + ($cells == null ? 43 : $cells.hashCode());
        final Object $multiplexerName = this.getMultiplexerName();
        result = result * PRIME + ($multiplexerName == null ? 43 : $multiplexerName.hashCode());
        final Object $workspaceProfileId = this.getWorkspaceProfileId();
        result = result * PRIME + ($workspaceProfileId == null ? 43 : $workspaceProfileId.hashCode());
        final Object $formattedUpdatedAtTime = this.getFormattedUpdatedAtTime();
        result = result * PRIME + ($formattedUpdatedAtTime == null ? 43 : $formattedUpdatedAtTime.hashCode());
        final Object $hubSignalStrength = this.getHubSignalStrength();
        result = result * PRIME + ($hubSignalStrength == null ? 43 : $hubSignalStrength.hashCode());
        final Object $hubConnectivityStatus = this.getHubConnectivityStatus();
        result = result * PRIME + ($hubConnectivityStatus == null ? 43 : $hubConnectivityStatus.hashCode());
        return result;
    }

    /**
     * Package-private, so only the builder and same-package code call it. The checks run in
     * parameter order, and the first null found names the failing field; for example, with both
     * name and cells null the message names name.
     */
    BatteryEntity(String uniqueId, String name, String friendlyName, boolean statusNotificationEnabled, SignalStrength signalStrength, ConnectionState connectivityStatus, String stateOfCharge, String voltage, String current, String usedCapacity, String timeRemaining, String temperature, String cycleCount, boolean beldaDorOptionRequired, boolean winterModeSupported, ControlState winterMode, ServiceLevel temperatureState, List cells, boolean multiplexerDevice, String multiplexerName, boolean moving, WorkspaceProfileId workspaceProfileId, String formattedUpdatedAtTime, boolean calibrating, SignalStrength hubSignalStrength, ConnectionState hubConnectivityStatus) {
        if(uniqueId == null) {
            throw new NullPointerException("uniqueId is marked non-null but is null");
        } else if(name == null) {
            throw new NullPointerException("name is marked non-null but is null");
        } else if(signalStrength == null) {
            throw new NullPointerException("signalStrength is marked non-null but is null");
        } else if(connectivityStatus == null) {
            throw new NullPointerException("connectivityStatus is marked non-null but is null");
        } else if(cells == null) {
            throw new NullPointerException("cells is marked non-null but is null");
        } else if(hubSignalStrength == null) {
            throw new NullPointerException("hubSignalStrength is marked non-null but is null");
        } else if(hubConnectivityStatus == null) {
            throw new NullPointerException("hubConnectivityStatus is marked non-null but is null");
        } else {
            this.uniqueId = uniqueId;
            this.name = name;
            // friendlyName, the reading strings, winterMode, temperatureState, multiplexerName,
            // workspaceProfileId and formattedUpdatedAtTime are assigned without checks and may be
            // null.
            this.friendlyName = friendlyName;
            this.statusNotificationEnabled = statusNotificationEnabled;
            this.signalStrength = signalStrength;
            this.connectivityStatus = connectivityStatus;
            this.stateOfCharge = stateOfCharge;
            this.voltage = voltage;
            this.current = current;
            this.usedCapacity = usedCapacity;
            this.timeRemaining = timeRemaining;
            this.temperature = temperature;
            this.cycleCount = cycleCount;
            this.beldaDorOptionRequired = beldaDorOptionRequired;
            this.winterModeSupported = winterModeSupported;
            this.winterMode = winterMode;
            this.temperatureState = temperatureState;
            // The caller's list is stored by reference without copying, so later changes through
            // that reference show up in this entity.
            this.cells = cells;
            this.multiplexerDevice = multiplexerDevice;
            this.multiplexerName = multiplexerName;
            this.moving = moving;
            this.workspaceProfileId = workspaceProfileId;
            this.formattedUpdatedAtTime = formattedUpdatedAtTime;
            this.calibrating = calibrating;
            this.hubSignalStrength = hubSignalStrength;
            this.hubConnectivityStatus = hubConnectivityStatus;
        }
    }
}
