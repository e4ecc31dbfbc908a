/*
 * Immutable snapshot of everything the voltmeter details page shows, built through its nested
 * builder. Five fields must be non-null: connectivity status, signal strength, name, formatted
 * voltage and state of charge. The constructor and their builder setters reject null for these
 * with NullPointerException, and build fills in NoConnection, NoSignal or empty strings for any
 * that were never set. The other fields may be null or false. toBuilder copies every field into a
 * new builder so a caller can change some of them and build a new state, which is how the
 * presenter updates the page.
 */
package app.voltmeter.history;

import app.battery.ConnectionState;
import app.reflect.SignalStrength;

public class VoltmeterDetailsViewState {

    private final ConnectionState connectivityStatus;
    private final SignalStrength signalStrength;
    private final String name;
    /**
     * Nullable, as are multiplexerName and updateTime; the constructor does not check them.
     */
    private final String additionalName;
    private final String voltageFormatted;
    /**
     * Holds text already formatted by the presenter through BatteryFormatter, not a number.
     */
    private final String stateOfCharge;
    private final boolean alarming;
    private final boolean definedStateOfCharge;
    private final boolean multiplexerDevice;
    private final String multiplexerName;
    private final boolean moving;
    private final String updateTime;

    /**
     * Package-private, so code outside the package goes through builder(). The null checks repeat
     * the builder's, so a direct call inside the package cannot skip them.
     */
    VoltmeterDetailsViewState(ConnectionState connectivityStatus, SignalStrength signalStrength, String name,
            String additionalName, String voltageFormatted, String stateOfCharge, boolean alarming,
            boolean definedStateOfCharge, boolean multiplexerDevice, String multiplexerName, boolean moving,
            String updateTime) {
        if (connectivityStatus == null) {
            throw new NullPointerException("connectivityStatus is marked non-null but is null");
        }
        if (signalStrength == null) {
            throw new NullPointerException("signalStrength is marked non-null but is null");
        }
        if (name == null) {
            throw new NullPointerException("name is marked non-null but is null");
        }
        if (voltageFormatted == null) {
            throw new NullPointerException("voltageFormatted is marked non-null but is null");
        }
        if (stateOfCharge == null) {
            throw new NullPointerException("stateOfCharge is marked non-null but is null");
        }
        this.connectivityStatus = connectivityStatus;
        this.signalStrength = signalStrength;
        this.name = name;
        this.additionalName = additionalName;
        this.voltageFormatted = voltageFormatted;
        this.stateOfCharge = stateOfCharge;
        this.alarming = alarming;
        this.definedStateOfCharge = definedStateOfCharge;
        this.multiplexerDevice = multiplexerDevice;
        this.multiplexerName = multiplexerName;
        this.moving = moving;
        this.updateTime = updateTime;
    }

    /**
     * These private defaults are reached through the package-private default methods, which build
     * calls when a value was never set.
     */
    private static ConnectionState noConnectivityStatus() {
        return ConnectionState.NoConnection;
    }

    private static String emptyName() {
        return "";
    }

    private static SignalStrength noSignalStrength() {
        return SignalStrength.NoSignal;
    }

    private static String emptyStateOfCharge() {
        return "";
    }

    private static String emptyVoltageFormatted() {
        return "";
    }

    static ConnectionState defaultConnectivityStatus() {
        return VoltmeterDetailsViewState.noConnectivityStatus();
    }

    static String defaultName() {
        return VoltmeterDetailsViewState.emptyName();
    }

    static SignalStrength defaultSignalStrength() {
        return VoltmeterDetailsViewState.noSignalStrength();
    }

    static String defaultStateOfCharge() {
        return VoltmeterDetailsViewState.emptyStateOfCharge();
    }

    static String defaultVoltageFormatted() {
        return VoltmeterDetailsViewState.emptyVoltageFormatted();
    }

    public static VoltmeterDetailsViewStateBuilder builder() {
        return new VoltmeterDetailsViewStateBuilder();
    }

    public String getAdditionalName() {
        return additionalName;
    }

    public ConnectionState getConnectivityStatus() {
        return connectivityStatus;
    }

    public String getMultiplexerName() {
        return multiplexerName;
    }

    public String getName() {
        return name;
    }

    public SignalStrength getSignalStrength() {
        return signalStrength;
    }

    public String getStateOfCharge() {
        return stateOfCharge;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getVoltageFormatted() {
        return voltageFormatted;
    }

    public boolean isAlarming() {
        return alarming;
    }

    public boolean isDefinedStateOfCharge() {
        return definedStateOfCharge;
    }

    public boolean isMoving() {
        return moving;
    }

    public boolean isMultiplexerDevice() {
        return multiplexerDevice;
    }

    /**
     * Every non-null field has already passed the setters' checks, so the copy marks all five as
     * set and build keeps them instead of the defaults.
     */
    public VoltmeterDetailsViewStateBuilder toBuilder() {
        return new VoltmeterDetailsViewStateBuilder()
                .withConnectivityStatus(connectivityStatus)
                .withSignalStrength(signalStrength)
                .withName(name)
                .withAdditionalName(additionalName)
                .withVoltageFormatted(voltageFormatted)
                .withStateOfCharge(stateOfCharge)
                .withAlarming(alarming)
                .withDefinedStateOfCharge(definedStateOfCharge)
                .withMultiplexerDevice(multiplexerDevice)
                .withMultiplexerName(multiplexerName)
                .withMoving(moving)
                .withUpdateTime(updateTime);
    }

    public static class VoltmeterDetailsViewStateBuilder {
        /**
         * Each non-null field has a Set flag beside its value, because once the setter rejects
         * null, a null value cannot mean "unset". build reads the flag to choose between the
         * stored value and the default.
         */
        private boolean connectivityStatusSet;
        private ConnectionState connectivityStatusValue;
        private boolean signalStrengthSet;
        private SignalStrength signalStrengthValue;
        private boolean nameSet;
        private String nameValue;
        /**
         * Nullable and boolean fields have no flag: they start as null or false and build passes
         * them on unchanged.
         */
        private String additionalName;
        private boolean voltageFormattedSet;
        private String voltageFormattedValue;
        private boolean stateOfChargeSet;
        private String stateOfChargeValue;
        private boolean alarming;
        private boolean definedStateOfCharge;
        private boolean multiplexerDevice;
        private String multiplexerName;
        private boolean moving;
        private String updateTime;

        public VoltmeterDetailsViewStateBuilder withAdditionalName(String additionalName) {
            this.additionalName = additionalName;
            return this;
        }

        /**
         * For example, builder().withName("Hub").build() gives name "Hub", NoConnection, NoSignal,
         * and empty voltage and state-of-charge text. The additional name, multiplexer name and
         * update time are null, and all four booleans are false.
         */
        public VoltmeterDetailsViewState build() {
            // values that were never set fall back to their defaults
            ConnectionState connectivityStatus = !connectivityStatusSet
                    ? VoltmeterDetailsViewState.defaultConnectivityStatus() : connectivityStatusValue;
            SignalStrength signalStrength = !signalStrengthSet
                    ? VoltmeterDetailsViewState.defaultSignalStrength() : signalStrengthValue;
            String name = !nameSet ? VoltmeterDetailsViewState.defaultName() : nameValue;
            String voltageFormatted = !voltageFormattedSet
                    ? VoltmeterDetailsViewState.defaultVoltageFormatted() : voltageFormattedValue;
            String stateOfCharge = !stateOfChargeSet
                    ? VoltmeterDetailsViewState.defaultStateOfCharge() : stateOfChargeValue;
            return new VoltmeterDetailsViewState(connectivityStatus, signalStrength, name, additionalName,
                    voltageFormatted, stateOfCharge, alarming, definedStateOfCharge, multiplexerDevice,
                    multiplexerName, moving, updateTime);
        }

        /**
         * The check comes before any assignment, so a rejected null leaves the earlier value and
         * its flag unchanged.
         */
        public VoltmeterDetailsViewStateBuilder withConnectivityStatus(ConnectionState connectivityStatus) {
            if (connectivityStatus == null) {
                throw new NullPointerException("connectivityStatus is marked non-null but is null");
            }
            connectivityStatusValue = connectivityStatus;
            connectivityStatusSet = true;
            return this;
        }

        /**
         * The boolean setters accept either value; a boolean that is never set builds as false.
         */
        public VoltmeterDetailsViewStateBuilder withAlarming(boolean alarming) {
            this.alarming = alarming;
            return this;
        }

        public VoltmeterDetailsViewStateBuilder withDefinedStateOfCharge(boolean definedStateOfCharge) {
            this.definedStateOfCharge = definedStateOfCharge;
            return this;
        }

        public VoltmeterDetailsViewStateBuilder withMoving(boolean moving) {
            this.moving = moving;
            return this;
        }

        public VoltmeterDetailsViewStateBuilder withMultiplexerDevice(boolean multiplexerDevice) {
            this.multiplexerDevice = multiplexerDevice;
            return this;
        }

        /**
         * Null is accepted and is also the built value when this is never called; the presenter
         * passes null for devices that are not multiplexers.
         */
        public VoltmeterDetailsViewStateBuilder withMultiplexerName(String multiplexerName) {
            this.multiplexerName = multiplexerName;
            return this;
        }

        public VoltmeterDetailsViewStateBuilder withName(String name) {
            if (name == null) {
                throw new NullPointerException("name is marked non-null but is null");
            }
            nameValue = name;
            nameSet = true;
            return this;
        }

        public VoltmeterDetailsViewStateBuilder withSignalStrength(SignalStrength signalStrength) {
            if (signalStrength == null) {
                throw new NullPointerException("signalStrength is marked non-null but is null");
            }
            signalStrengthValue = signalStrength;
            signalStrengthSet = true;
            return this;
        }

        public VoltmeterDetailsViewStateBuilder withStateOfCharge(String stateOfCharge) {
            if (stateOfCharge == null) {
                throw new NullPointerException("stateOfCharge is marked non-null but is null");
            }
            stateOfChargeValue = stateOfCharge;
            stateOfChargeSet = true;
            return this;
        }

        public VoltmeterDetailsViewStateBuilder withUpdateTime(String updateTime) {
            this.updateTime = updateTime;
            return this;
        }

        public VoltmeterDetailsViewStateBuilder withVoltageFormatted(String voltageFormatted) {
            if (voltageFormatted == null) {
                throw new NullPointerException("voltageFormatted is marked non-null but is null");
            }
            voltageFormattedValue = voltageFormatted;
            voltageFormattedSet = true;
            return this;
        }

        /**
         * Prints the raw stored values, so unset non-null fields appear here as null rather than
         * as the defaults build would use.
         */
        @Override
        public String toString() {
            return "VoltmeterDetailsContract.ViewState.ViewStateBuilder(connectivityStatus$value=" + connectivityStatusValue
                    + ", signalStrength$value=" + signalStrengthValue + ", name$value=" + nameValue + ", additionalName=" + additionalName
                    + ", voltageFormatted$value=" + voltageFormattedValue + ", stateOfCharge$value=" + stateOfChargeValue + ", isAlarming=" + alarming
                    + ", isDefinedStateOfCharge=" + definedStateOfCharge + ", isMultiplexerDevice=" + multiplexerDevice + ", multiplexerName=" + multiplexerName
                    + ", isMoving=" + moving + ", updateTime=" + updateTime + ")";
        }

        /**
         * Package-private, so outside the package a builder comes only from builder() or
         * toBuilder().
         */
        VoltmeterDetailsViewStateBuilder() {}
    }
}
