/*
 * Holds one voltmeter device's readings, connection states and preformatted display strings as a
 * value object whose equals and hashCode cover all 22 fields. The nested builder gathers values
 * through chained setters. Its build() substitutes defaults for four fields left unset: NoSignal
 * for both signal strengths, an empty stats list and VoltageStatsPeriod.getDefault(). It then
 * calls the package-private constructor, which rejects null for twelve reference arguments.
 * Through the Device and HasAlert methods the object reports its unique id as label, the Voltmeter
 * category, and an attention flag computed by NetworkStates from one or two connectivity states
 * chosen by the multiplexer flag.
 */
package app.fenvivio;

import app.battery.ConnectionState;
import app.reflect.SignalStrength;
import app.voltmeter3.BatteryState;
import device.DeviceCategory;
import ranges.VoltageStatsPeriod;
import util.StringUtils;

import java.util.Collections;
import java.util.List;

/**
 * Outside this package, instances come from builder(), because the constructor has no public
 * modifier.
 */
public class VoltmeterDevice implements Device, HasAlert {
    /**
     * Required value that serves as the label from getLabel; equals and hashCode read this field
     * directly because the class has no getter for it.
     */
    private final String uniqueId;
    private final String name;
    /**
     * Optional and may be null; getDisplayName prefers it over name when it is not empty. It is
     * the only instance field not declared final, though nothing in this class assigns it after
     * construction.
     */
    private String friendlyName;
    /**
     * Boxed Boolean that the constructor requires to be non-null; its null-check message uses the
     * name isNotificationShown.
     */
    private final Boolean notificationShown;
    private final SignalStrength signalStrength;
    /**
     * May be null, because neither the constructor nor setConnectivityStatus checks it, unlike
     * hubConnectivityStatus; needsAttention passes it on to NetworkStates as stored.
     */
    private final ConnectionState connectivityStatus;
    private final String voltageFormatted;
    private final String typeFormatted;
    private final String capacityFormatted;
    /**
     * Plain int with no range check in this class; it is 0 when the builder never sets it.
     */
    private final int stateOfCharge;
    private final boolean definedStateOfCharge;
    private final boolean smartSocEstimationEnabled;
    private final BatteryState chargingState;
    private final boolean alarming;
    /**
     * Raw List kept as the same reference given to the builder, with no copy, so later changes to
     * that list show in getVoltageStats, equals and hashCode. When unset it is
     * Collections.emptyList(), which cannot be modified.
     */
    private final List voltageStats;
    private final VoltageStatsPeriod voltageStatsPeriod;
    /**
     * Selects which NetworkStates check needsAttention performs.
     */
    private final boolean multiplexer;
    private final boolean moving;
    /**
     * Both time strings are optional and may be null; they still take part in equals and hashCode
     * like every other field.
     */
    private final String formattedUpdatedAtTime;
    private final String formattedShortLastTime;
    private final SignalStrength hubSignalStrength;
    /**
     * Unlike hubSignalStrength, this has no default in the builder, so it must be set explicitly
     * or build() fails with NullPointerException.
     */
    private final ConnectionState hubConnectivityStatus;

    /**
     * Checks the twelve required reference arguments in declaration order and throws
     * NullPointerException naming the first null one, before any field is assigned. friendlyName,
     * connectivityStatus and the two time strings are stored without a check.
     */
    VoltmeterDevice(String uniqueId, String name, String friendlyName, Boolean notificationShown,
            SignalStrength signalStrength, ConnectionState connectivityStatus, String voltageFormatted,
            String typeFormatted, String capacityFormatted, int stateOfCharge, boolean definedStateOfCharge,
            boolean smartSocEstimationEnabled, BatteryState chargingState, boolean alarming, List voltageStats,
            VoltageStatsPeriod voltageStatsPeriod, boolean multiplexer, boolean moving, String formattedUpdatedAtTime,
            String formattedShortLastTime, SignalStrength hubSignalStrength, ConnectionState hubConnectivityStatus) {
        if (uniqueId == null) {
            throw new NullPointerException("uniqueId is marked non-null but is null");
        }
        if (name == null) {
            throw new NullPointerException("name is marked non-null but is null");
        }
        if (notificationShown == null) {
            throw new NullPointerException("isNotificationShown is marked non-null but is null");
        }
        if (signalStrength == null) {
            throw new NullPointerException("signalStrength is marked non-null but is null");
        }
        if (voltageFormatted == null) {
            throw new NullPointerException("voltageFormatted is marked non-null but is null");
        }
        if (typeFormatted == null) {
            throw new NullPointerException("typeFormatted is marked non-null but is null");
        }
        if (capacityFormatted == null) {
            throw new NullPointerException("capacityFormatted is marked non-null but is null");
        }
        if (chargingState == null) {
            throw new NullPointerException("chargingState is marked non-null but is null");
        }
        if (voltageStats == null) {
            throw new NullPointerException("voltageStats is marked non-null but is null");
        }
        if (voltageStatsPeriod == null) {
            throw new NullPointerException("voltageStatsPeriod is marked non-null but is null");
        }
        if (hubSignalStrength == null) {
            throw new NullPointerException("hubSignalStrength is marked non-null but is null");
        }
        if (hubConnectivityStatus == null) {
            throw new NullPointerException("hubConnectivityStatus is marked non-null but is null");
        }
        this.uniqueId = uniqueId;
        this.name = name;
        this.friendlyName = friendlyName;
        this.notificationShown = notificationShown;
        this.signalStrength = signalStrength;
        this.connectivityStatus = connectivityStatus;
        this.voltageFormatted = voltageFormatted;
        this.typeFormatted = typeFormatted;
        this.capacityFormatted = capacityFormatted;
        this.stateOfCharge = stateOfCharge;
        this.definedStateOfCharge = definedStateOfCharge;
        this.smartSocEstimationEnabled = smartSocEstimationEnabled;
        this.chargingState = chargingState;
        this.alarming = alarming;
        this.voltageStats = voltageStats;
        this.voltageStatsPeriod = voltageStatsPeriod;
        this.multiplexer = multiplexer;
        this.moving = moving;
        this.formattedUpdatedAtTime = formattedUpdatedAtTime;
        this.formattedShortLastTime = formattedShortLastTime;
        this.hubSignalStrength = hubSignalStrength;
        this.hubConnectivityStatus = hubConnectivityStatus;
    }

    /**
     * Fallback used by build(), through hubSignalStrengthOrDefault, when setHubSignalStrength was
     * never called.
     */
    private static SignalStrength defaultHubSignalStrength() {
        return SignalStrength.NoSignal;
    }

    /**
     * Same NoSignal fallback, applied to the device's own signal strength.
     */
    private static SignalStrength defaultSignalStrength() {
        return SignalStrength.NoSignal;
    }

    /**
     * Returns the shared list from Collections.emptyList(); adding to it throws
     * UnsupportedOperationException, so a device built without stats carries a read-only list.
     */
    private static List emptyVoltageStats() {
        return Collections.emptyList();
    }

    /**
     * Delegates to VoltageStatsPeriod.getDefault(), so whatever that method returns becomes the
     * period of a device built without one.
     */
    private static VoltageStatsPeriod defaultVoltageStatsPeriod() {
        return VoltageStatsPeriod.getDefault();
    }

    /**
     * Each of these four package-private methods takes no argument and forwards to the matching
     * private default; the choice between default and set value is made in build().
     */
    static SignalStrength hubSignalStrengthOrDefault() {
        return defaultHubSignalStrength();
    }

    static SignalStrength signalStrengthOrDefault() {
        return defaultSignalStrength();
    }

    static List voltageStatsOrDefault() {
        return emptyVoltageStats();
    }

    static VoltageStatsPeriod voltageStatsPeriodOrDefault() {
        return defaultVoltageStatsPeriod();
    }

    /**
     * Returns a new builder on every call, so settings made on one builder never appear in
     * another.
     */
    public static VoltmeterDeviceBuilder builder() {
        return new VoltmeterDeviceBuilder();
    }

    public int getStateOfCharge() {
        return this.stateOfCharge;
    }

    public String getTypeFormatted() {
        return this.typeFormatted;
    }

    public String getVoltageFormatted() {
        return this.voltageFormatted;
    }

    /**
     * Returns the stored reference itself, the same object that equals and hashCode read.
     */
    public List getVoltageStats() {
        return this.voltageStats;
    }

    public VoltageStatsPeriod getVoltageStatsPeriod() {
        return this.voltageStatsPeriod;
    }

    /**
     * False when setAlarming was never called, as the builder field starts false.
     */
    public boolean isAlarming() {
        return this.alarming;
    }

    public boolean isDefinedStateOfCharge() {
        return this.definedStateOfCharge;
    }

    public boolean isMoving() {
        return this.moving;
    }

    public boolean isMultiplexer() {
        return this.multiplexer;
    }

    public boolean isSmartSocEstimationEnabled() {
        return this.smartSocEstimationEnabled;
    }

    // A multiplexed device also takes the hub's connectivity into account.
    @Override
    public boolean needsAttention() {
        // For a multiplexed device both states go to NetworkStates.isEitherActive, hub state
        // first; the result is whatever that helper reports for the pair.
        if (this.multiplexer) {
            return NetworkStates.isEitherActive(this.hubConnectivityStatus, this.connectivityStatus);
        }
        // Only the device's own state is checked on this path, and it may be null when the builder
        // never set it.
        return NetworkStates.isActive(this.connectivityStatus);
    }

    /**
     * The label is the unique id rather than the display name, so changing friendlyName does not
     * alter it.
     */
    @Override
    public String getLabel() {
        return this.uniqueId;
    }

    /**
     * Constant category, independent of every field.
     */
    @Override
    public DeviceCategory getDeviceType() {
        return DeviceCategory.Voltmeter;
    }

    /**
     * Compares all 22 fields, primitives first and then references, and returns false at the first
     * mismatch.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof VoltmeterDevice)) {
            return false;
        }
        VoltmeterDevice other = (VoltmeterDevice) obj;
        // The other object's canEqual is consulted, so a subclass that overrides canEqual can
        // refuse equality with a plain VoltmeterDevice and keep equals symmetric.
        if (!other.canEqual(this)) {
            return false;
        }
        // Primitive fields use !=, the cheapest checks, before any object comparison.
        if (getStateOfCharge() != other.getStateOfCharge()) {
            return false;
        }
        if (isDefinedStateOfCharge() != other.isDefinedStateOfCharge()) {
            return false;
        }
        if (isSmartSocEstimationEnabled() != other.isSmartSocEstimationEnabled()) {
            return false;
        }
        if (isAlarming() != other.isAlarming()) {
            return false;
        }
        if (isMultiplexer() != other.isMultiplexer()) {
            return false;
        }
        if (isMoving() != other.isMoving()) {
            return false;
        }
        Boolean notificationShown = getNotificationShown();
        Boolean otherNotificationShown = other.getNotificationShown();
        // Reference fields use a null-safe pattern: two nulls match, one null does not, otherwise
        // equals decides. This matters for friendlyName, connectivityStatus and the time strings;
        // the other reference fields are non-null by construction.
        if (notificationShown == null ? otherNotificationShown != null : !notificationShown.equals(otherNotificationShown)) {
            return false;
        }
        // getLabel returns this same value, but equals reads the field directly.
        String thisUniqueId = this.uniqueId;
        String otherUniqueId = other.uniqueId;
        if (thisUniqueId == null ? otherUniqueId != null : !thisUniqueId.equals(otherUniqueId)) {
            return false;
        }
        String thisName = getName();
        String otherName = other.getName();
        if (thisName == null ? otherName != null : !thisName.equals(otherName)) {
            return false;
        }
        String thisFriendlyName = getFriendlyName();
        String otherFriendlyName = other.getFriendlyName();
        if (thisFriendlyName == null ? otherFriendlyName != null : !thisFriendlyName.equals(otherFriendlyName)) {
            return false;
        }
        SignalStrength thisSignalStrength = getSignalStrength();
        SignalStrength otherSignalStrength = other.getSignalStrength();
        if (thisSignalStrength == null ? otherSignalStrength != null : !thisSignalStrength.equals(otherSignalStrength)) {
            return false;
        }
        ConnectionState thisConnectivityStatus = getConnectivityStatus();
        ConnectionState otherConnectivityStatus = other.getConnectivityStatus();
        if (thisConnectivityStatus == null ? otherConnectivityStatus != null : !thisConnectivityStatus.equals(otherConnectivityStatus)) {
            return false;
        }
        String thisVoltageFormatted = getVoltageFormatted();
        String otherVoltageFormatted = other.getVoltageFormatted();
        if (thisVoltageFormatted == null ? otherVoltageFormatted != null : !thisVoltageFormatted.equals(otherVoltageFormatted)) {
            return false;
        }
        String thisTypeFormatted = getTypeFormatted();
        String otherTypeFormatted = other.getTypeFormatted();
        if (thisTypeFormatted == null ? otherTypeFormatted != null : !thisTypeFormatted.equals(otherTypeFormatted)) {
            return false;
        }
        String thisCapacityFormatted = getCapacityFormatted();
        String otherCapacityFormatted = other.getCapacityFormatted();
        if (thisCapacityFormatted == null ? otherCapacityFormatted != null : !thisCapacityFormatted.equals(otherCapacityFormatted)) {
            return false;
        }
        BatteryState thisChargingState = getChargingState();
        BatteryState otherChargingState = other.getChargingState();
        if (thisChargingState == null ? otherChargingState != null : !thisChargingState.equals(otherChargingState)) {
            return false;
        }
        List thisVoltageStats = getVoltageStats();
        List otherVoltageStats = other.getVoltageStats();
        // List.equals requires equal size and equal elements in the same order, so the same
        // readings in a different order make two devices unequal.
        if (thisVoltageStats == null ? otherVoltageStats != null : !thisVoltageStats.equals(otherVoltageStats)) {
            return false;
        }
        VoltageStatsPeriod thisVoltageStatsPeriod = getVoltageStatsPeriod();
        VoltageStatsPeriod otherVoltageStatsPeriod = other.getVoltageStatsPeriod();
        if (thisVoltageStatsPeriod == null ? otherVoltageStatsPeriod != null : !thisVoltageStatsPeriod.equals(otherVoltageStatsPeriod)) {
            return false;
        }
        String thisFormattedUpdatedAtTime = getFormattedUpdatedAtTime();
        String otherFormattedUpdatedAtTime = other.getFormattedUpdatedAtTime();
        if (thisFormattedUpdatedAtTime == null ? otherFormattedUpdatedAtTime != null : !thisFormattedUpdatedAtTime.equals(otherFormattedUpdatedAtTime)) {
            return false;
        }
        String thisFormattedShortLastTime = getFormattedShortLastTime();
        String otherFormattedShortLastTime = other.getFormattedShortLastTime();
        if (thisFormattedShortLastTime == null ? otherFormattedShortLastTime != null : !thisFormattedShortLastTime.equals(otherFormattedShortLastTime)) {
            return false;
        }
        SignalStrength thisHubSignalStrength = getHubSignalStrength();
        SignalStrength otherHubSignalStrength = other.getHubSignalStrength();
        if (thisHubSignalStrength == null ? otherHubSignalStrength != null : !thisHubSignalStrength.equals(otherHubSignalStrength)) {
            return false;
        }
        ConnectionState thisHubConnectivityStatus = getHubConnectivityStatus();
        ConnectionState otherHubConnectivityStatus = other.getHubConnectivityStatus();
        if (thisHubConnectivityStatus == null ? otherHubConnectivityStatus != null : !thisHubConnectivityStatus.equals(otherHubConnectivityStatus)) {
            return false;
        }
        return true;
    }

    /**
     * Combines the same 22 fields as equals in the same order, so equal devices always hash alike.
     * Each step multiplies the running value by 59 and adds the next field's code, with int
     * overflow wrapping silently.
     */
    @Override
    public int hashCode() {
        // Booleans map to 79 for true and 97 for false; the moving term writes the test negated
        // but gives the same mapping. Example: stateOfCharge 0 gives (0+59)*59 = 3481, and adding
        // 97 for definedStateOfCharge false gives 3578 before the next multiply by 59.
        int hash = (((((((((((getStateOfCharge() + 59) * 59) + (isDefinedStateOfCharge() ? 79 : 97)) * 59) + (isSmartSocEstimationEnabled() ? 79 : 97)) * 59) + (isAlarming() ? 79 : 97)) * 59) + (isMultiplexer() ? 79 : 97)) * 59) + (!isMoving() ? 97 : 79));
        Boolean notificationShown = getNotificationShown();
        // A null reference contributes 43, so it still shifts the hash and two nulls hash alike.
        int hash2 = (hash * 59) + (notificationShown == null ? 43 : notificationShown.hashCode());
        String thisUniqueId = this.uniqueId;
        int hash3 = (hash2 * 59) + (thisUniqueId == null ? 43 : thisUniqueId.hashCode());
        String thisName = getName();
        int hash4 = (hash3 * 59) + (thisName == null ? 43 : thisName.hashCode());
        String thisFriendlyName = getFriendlyName();
        int hash5 = (hash4 * 59) + (thisFriendlyName == null ? 43 : thisFriendlyName.hashCode());
        SignalStrength thisSignalStrength = getSignalStrength();
        int hash6 = (hash5 * 59) + (thisSignalStrength == null ? 43 : thisSignalStrength.hashCode());
        ConnectionState thisConnectivityStatus = getConnectivityStatus();
        int hash7 = (hash6 * 59) + (thisConnectivityStatus == null ? 43 : thisConnectivityStatus.hashCode());
        String thisVoltageFormatted = getVoltageFormatted();
        int hash8 = (hash7 * 59) + (thisVoltageFormatted == null ? 43 : thisVoltageFormatted.hashCode());
        String thisTypeFormatted = getTypeFormatted();
        int hash9 = (hash8 * 59) + (thisTypeFormatted == null ? 43 : thisTypeFormatted.hashCode());
        String thisCapacityFormatted = getCapacityFormatted();
        int hash10 = (hash9 * 59) + (thisCapacityFormatted == null ? 43 : thisCapacityFormatted.hashCode());
        BatteryState thisChargingState = getChargingState();
        int hash11 = (hash10 * 59) + (thisChargingState == null ? 43 : thisChargingState.hashCode());
        List thisVoltageStats = getVoltageStats();
        // The list's hashCode depends on its elements, so changing the stored list's contents
        // after building changes this result too.
        int hash12 = (hash11 * 59) + (thisVoltageStats == null ? 43 : thisVoltageStats.hashCode());
        VoltageStatsPeriod thisVoltageStatsPeriod = getVoltageStatsPeriod();
        int hash13 = (hash12 * 59) + (thisVoltageStatsPeriod == null ? 43 : thisVoltageStatsPeriod.hashCode());
        String thisFormattedUpdatedAtTime = getFormattedUpdatedAtTime();
        int hash14 = (hash13 * 59) + (thisFormattedUpdatedAtTime == null ? 43 : thisFormattedUpdatedAtTime.hashCode());
        String thisFormattedShortLastTime = getFormattedShortLastTime();
        int hash15 = (hash14 * 59) + (thisFormattedShortLastTime == null ? 43 : thisFormattedShortLastTime.hashCode());
        SignalStrength thisHubSignalStrength = getHubSignalStrength();
        int hash16 = (hash15 * 59) + (thisHubSignalStrength == null ? 43 : thisHubSignalStrength.hashCode());
        ConnectionState thisHubConnectivityStatus = getHubConnectivityStatus();
        return (hash16 * 59) + (thisHubConnectivityStatus == null ? 43 : thisHubConnectivityStatus.hashCode());
    }

    /**
     * Falls back to name when StringUtils.isEmpty holds for friendlyName. For example,
     * friendlyName null with name "V1" gives "V1", while friendlyName "Boat" gives "Boat". The
     * fallback is never null, since the constructor rejects a null name.
     */
    public String getDisplayName() {
        return StringUtils.isEmpty(this.friendlyName) ? this.name : this.friendlyName;
    }

    /**
     * Returns true for any VoltmeterDevice, subclasses included unless they override it; equals
     * calls it on the other object.
     */
    protected boolean canEqual(Object other) {
        return other instanceof VoltmeterDevice;
    }

    public String getCapacityFormatted() {
        return this.capacityFormatted;
    }

    public BatteryState getChargingState() {
        return this.chargingState;
    }

    /**
     * May return null, unlike getHubConnectivityStatus, which the constructor guarantees non-null.
     */
    public ConnectionState getConnectivityStatus() {
        return this.connectivityStatus;
    }

    public String getFormattedShortLastTime() {
        return this.formattedShortLastTime;
    }

    public String getFormattedUpdatedAtTime() {
        return this.formattedUpdatedAtTime;
    }

    /**
     * May return null; getDisplayName gives a value that falls back to name.
     */
    public String getFriendlyName() {
        return this.friendlyName;
    }

    public ConnectionState getHubConnectivityStatus() {
        return this.hubConnectivityStatus;
    }

    public SignalStrength getHubSignalStrength() {
        return this.hubSignalStrength;
    }

    /**
     * Non-null for every built device, since both the setter and the constructor reject null.
     */
    public Boolean getNotificationShown() {
        return this.notificationShown;
    }

    public String getName() {
        return this.name;
    }

    public SignalStrength getSignalStrength() {
        return this.signalStrength;
    }

    /**
     * Mutable chained builder: each setter stores its value and returns this. build() leaves the
     * builder's fields as they are, so repeated calls make new devices from the current values.
     * Required setters throw NullPointerException on null immediately rather than waiting for
     * build().
     */
    public static class VoltmeterDeviceBuilder {
        private String uniqueId;
        private String name;
        private String friendlyName;
        private Boolean notificationShown;
        /**
         * Each Set flag records whether its setter ran, letting build() tell an unset field from
         * an explicit one. Since those setters reject null, a true flag always pairs with a
         * non-null value.
         */
        private boolean signalStrengthSet;
        private SignalStrength signalStrength;
        private ConnectionState connectivityStatus;
        private String voltageFormatted;
        private String typeFormatted;
        private String capacityFormatted;
        /**
         * Primitive fields start at 0 and false, so a device built without setting them gets state
         * of charge 0 and every boolean flag off.
         */
        private int stateOfCharge;
        private boolean definedStateOfCharge;
        private boolean smartSocEstimationEnabled;
        private BatteryState chargingState;
        private boolean alarming;
        private boolean voltageStatsSet;
        private List voltageStats;
        private boolean voltageStatsPeriodSet;
        private VoltageStatsPeriod voltageStatsPeriod;
        private boolean multiplexer;
        private boolean moving;
        private String formattedUpdatedAtTime;
        private String formattedShortLastTime;
        private boolean hubSignalStrengthSet;
        private SignalStrength hubSignalStrength;
        /**
         * Has no Set flag and no default; if setHubConnectivityStatus is never called it stays
         * null and the constructor throws during build().
         */
        private ConnectionState hubConnectivityStatus;

        /**
         * Package-private; code outside the package gets builders through
         * VoltmeterDevice.builder().
         */
        VoltmeterDeviceBuilder() {
        }

        /**
         * Rejects null here; if never called, the field stays null and the constructor throws
         * instead.
         */
        public VoltmeterDeviceBuilder setUniqueId(String uniqueId) {
            if (uniqueId == null) {
                throw new NullPointerException("uniqueId is marked non-null but is null");
            }
            this.uniqueId = uniqueId;
            return this;
        }

        public VoltmeterDeviceBuilder setName(String name) {
            if (name == null) {
                throw new NullPointerException("name is marked non-null but is null");
            }
            this.name = name;
            return this;
        }

        /**
         * Accepts null, which clears any earlier value and makes getDisplayName use name.
         */
        public VoltmeterDeviceBuilder setFriendlyName(String friendlyName) {
            this.friendlyName = friendlyName;
            return this;
        }

        /**
         * The error message uses the name isNotificationShown, matching the constructor's check.
         */
        public VoltmeterDeviceBuilder setNotificationShown(Boolean notificationShown) {
            if (notificationShown == null) {
                throw new NullPointerException("isNotificationShown is marked non-null but is null");
            }
            this.notificationShown = notificationShown;
            return this;
        }

        /**
         * Also raises signalStrengthSet so build() keeps this value; passing NoSignal gives the
         * same device as never calling it.
         */
        public VoltmeterDeviceBuilder setSignalStrength(SignalStrength signalStrength) {
            if (signalStrength == null) {
                throw new NullPointerException("signalStrength is marked non-null but is null");
            }
            this.signalStrength = signalStrength;
            this.signalStrengthSet = true;
            return this;
        }

        /**
         * Unlike setHubConnectivityStatus, null is accepted and passed on to the device.
         */
        public VoltmeterDeviceBuilder setConnectivityStatus(ConnectionState connectivityStatus) {
            this.connectivityStatus = connectivityStatus;
            return this;
        }

        public VoltmeterDeviceBuilder setVoltageFormatted(String voltageFormatted) {
            if (voltageFormatted == null) {
                throw new NullPointerException("voltageFormatted is marked non-null but is null");
            }
            this.voltageFormatted = voltageFormatted;
            return this;
        }

        public VoltmeterDeviceBuilder setTypeFormatted(String typeFormatted) {
            if (typeFormatted == null) {
                throw new NullPointerException("typeFormatted is marked non-null but is null");
            }
            this.typeFormatted = typeFormatted;
            return this;
        }

        public VoltmeterDeviceBuilder setCapacityFormatted(String capacityFormatted) {
            if (capacityFormatted == null) {
                throw new NullPointerException("capacityFormatted is marked non-null but is null");
            }
            this.capacityFormatted = capacityFormatted;
            return this;
        }

        /**
         * Stores any int value, negative included, without a check.
         */
        public VoltmeterDeviceBuilder setStateOfCharge(int stateOfCharge) {
            this.stateOfCharge = stateOfCharge;
            return this;
        }

        public VoltmeterDeviceBuilder setDefinedStateOfCharge(boolean definedStateOfCharge) {
            this.definedStateOfCharge = definedStateOfCharge;
            return this;
        }

        public VoltmeterDeviceBuilder setSmartSocEstimationEnabled(boolean smartSocEstimationEnabled) {
            this.smartSocEstimationEnabled = smartSocEstimationEnabled;
            return this;
        }

        /**
         * Required with no default: build() fails if this was never called.
         */
        public VoltmeterDeviceBuilder setChargingState(BatteryState chargingState) {
            if (chargingState == null) {
                throw new NullPointerException("chargingState is marked non-null but is null");
            }
            this.chargingState = chargingState;
            return this;
        }

        public VoltmeterDeviceBuilder setAlarming(boolean alarming) {
            this.alarming = alarming;
            return this;
        }

        /**
         * Stores the caller's list without copying and marks it set. An empty list passed here
         * still compares equal to the default empty list under List.equals.
         */
        public VoltmeterDeviceBuilder setVoltageStats(List voltageStats) {
            if (voltageStats == null) {
                throw new NullPointerException("voltageStats is marked non-null but is null");
            }
            this.voltageStats = voltageStats;
            this.voltageStatsSet = true;
            return this;
        }

        /**
         * Replaces the VoltageStatsPeriod.getDefault() value for devices built afterwards.
         */
        public VoltmeterDeviceBuilder setVoltageStatsPeriod(VoltageStatsPeriod voltageStatsPeriod) {
            if (voltageStatsPeriod == null) {
                throw new NullPointerException("voltageStatsPeriod is marked non-null but is null");
            }
            this.voltageStatsPeriod = voltageStatsPeriod;
            this.voltageStatsPeriodSet = true;
            return this;
        }

        /**
         * Decides which NetworkStates check the built device's needsAttention uses.
         */
        public VoltmeterDeviceBuilder setMultiplexer(boolean multiplexer) {
            this.multiplexer = multiplexer;
            return this;
        }

        public VoltmeterDeviceBuilder setMoving(boolean moving) {
            this.moving = moving;
            return this;
        }

        /**
         * Optional; null is accepted and kept.
         */
        public VoltmeterDeviceBuilder setFormattedUpdatedAtTime(String formattedUpdatedAtTime) {
            this.formattedUpdatedAtTime = formattedUpdatedAtTime;
            return this;
        }

        public VoltmeterDeviceBuilder setFormattedShortLastTime(String formattedShortLastTime) {
            this.formattedShortLastTime = formattedShortLastTime;
            return this;
        }

        /**
         * Raises hubSignalStrengthSet so build() keeps this value rather than NoSignal.
         */
        public VoltmeterDeviceBuilder setHubSignalStrength(SignalStrength hubSignalStrength) {
            if (hubSignalStrength == null) {
                throw new NullPointerException("hubSignalStrength is marked non-null but is null");
            }
            this.hubSignalStrength = hubSignalStrength;
            this.hubSignalStrengthSet = true;
            return this;
        }

        /**
         * Rejects null, and since this field has no default it must be called before build().
         */
        public VoltmeterDeviceBuilder setHubConnectivityStatus(ConnectionState hubConnectivityStatus) {
            if (hubConnectivityStatus == null) {
                throw new NullPointerException("hubConnectivityStatus is marked non-null but is null");
            }
            this.hubConnectivityStatus = hubConnectivityStatus;
            return this;
        }

        /**
         * Resolves the four defaultable fields, using the set value when its flag is true and the
         * class default otherwise, then passes all 22 values to the constructor. The constructor
         * throws NullPointerException if a required value was never set, such as uniqueId, name,
         * notificationShown, the three formatted strings, chargingState or hubConnectivityStatus.
         */
        public VoltmeterDevice build() {
            SignalStrength signalStrengthValue;
            List voltageStatsValue;
            VoltageStatsPeriod voltageStatsPeriodValue;
            SignalStrength hubSignalStrengthValue;
            // Testing the flag rather than the field keeps an explicitly set value. Example: if
            // setSignalStrength was never called, the flag is false and NoSignal is used.
            if (!this.signalStrengthSet) {
                signalStrengthValue = VoltmeterDevice.signalStrengthOrDefault();
            } else {
                signalStrengthValue = this.signalStrength;
            }
            if (!this.voltageStatsSet) {
                voltageStatsValue = VoltmeterDevice.voltageStatsOrDefault();
            } else {
                voltageStatsValue = this.voltageStats;
            }
            if (!this.voltageStatsPeriodSet) {
                voltageStatsPeriodValue = VoltmeterDevice.voltageStatsPeriodOrDefault();
            } else {
                voltageStatsPeriodValue = this.voltageStatsPeriod;
            }
            if (!this.hubSignalStrengthSet) {
                hubSignalStrengthValue = VoltmeterDevice.hubSignalStrengthOrDefault();
            } else {
                hubSignalStrengthValue = this.hubSignalStrength;
            }
            VoltmeterDevice result;
            // Argument order must match the constructor's parameter list exactly. Several
            // neighbouring parameters share a type (String, boolean, SignalStrength), so a swap
            // would still compile and would quietly mix up fields.
            result = new VoltmeterDevice(
                    this.uniqueId,
                    this.name,
                    this.friendlyName,
                    this.notificationShown,
                    signalStrengthValue,
                    this.connectivityStatus,
                    this.voltageFormatted,
                    this.typeFormatted,
                    this.capacityFormatted,
                    this.stateOfCharge,
                    this.definedStateOfCharge,
                    this.smartSocEstimationEnabled,
                    this.chargingState,
                    this.alarming,
                    voltageStatsValue,
                    voltageStatsPeriodValue,
                    this.multiplexer,
                    this.moving,
                    this.formattedUpdatedAtTime,
                    this.formattedShortLastTime,
                    hubSignalStrengthValue,
                    this.hubConnectivityStatus);
            return result;
        }

        /**
         * Shows the builder's current raw values; the $value entries show the field as stored,
         * null while unset, not the default build() would substitute.
         */
        @Override
        public String toString() {
            return "VoltmeterDeviceEntity.VoltmeterDeviceEntityBuilder(uniqueId=" + this.uniqueId +
                    ", name=" + this.name + ", friendlyName=" + this.friendlyName +
                    ", isNotificationShown=" + this.notificationShown + ", signalStrength$value=" + this.signalStrength + ", connectivityStatus=" + this.connectivityStatus +
                    ", voltageFormatted=" + this.voltageFormatted +
                    ", typeFormatted=" + this.typeFormatted + ", capacityFormatted=" + this.capacityFormatted +
                    ", stateOfCharge=" + this.stateOfCharge +
                    ", isDefinedStateOfCharge=" + this.definedStateOfCharge + ", isSmartSocEstimationEnabled=" + this.smartSocEstimationEnabled + ", " +
                    "chargingState=" + this.chargingState +
                    ", isAlarming=" + this.alarming +
                    ", voltageStats$value=" + this.voltageStats + ", voltageStatsPeriod$value=" + this.voltageStatsPeriod
                    + ", isMultiplexer=" + this.multiplexer + ", isMoving=" + this.moving + ", formattedUpdatedAtTime=" + this.formattedUpdatedAtTime + "" +
                    ", formattedShortLastTime=" + this.formattedShortLastTime + ", hubSignalStrength$value=" + this.hubSignalStrength +
                    ", hubConnectivityStatus=" + this.hubConnectivityStatus + ")";
        }
    }

    /**
     * Wraps one boolean in a public final field that is assigned once in the constructor.
     */
    public static final class BooleanHolder {
        public final boolean value;

        public BooleanHolder(boolean value) {
            this.value = value;
        }
    }
}
