package app.devices3;

import app.common.Labeled;
import app.reflect.SignalStrength;
import device.PhysicalDeviceType;

import java.util.function.Supplier;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

/**
 * Represents a discovered device with its current state and properties.
 * Provides information about device identification, signal strength,
 * connection status, and specific pairing behavior requirements.
 */
@Getter
@EqualsAndHashCode
public final class DiscoveredDeviceEntity implements Labeled {

    /**
     * Unique identifier for the discovered device.
     */
    @NonNull
    private final String uniqueId;

    /**
     * Human-readable name of the device.
     */
    @NonNull
    private final String name;

    /**
     * Additional detailed information about the device.
     */
    private final String details;

    /**
     * Current signal strength of the device.
     */
    @NonNull
    private final SignalStrength signalStrength;

    /**
     * Current connection state of the device.
     * Tracks whether the device is disconnected, connecting, or connected.
     */
    @NonNull
    private final ConnectionState connectionState;

    /**
     * Type of the physical device.
     */
    @NonNull
    private final PhysicalDeviceType deviceType;

    /**
     * Supplier determining if this device requests pairing on connection.
     * Allows for runtime-dependent pairing logic.
     */
    @Getter(AccessLevel.NONE)
    @EqualsAndHashCode.Exclude
    private final Supplier<Boolean> willRequestPairingOnConnection;

    /**
     * Indicates whether the device is currently present on the network server.
     */
    private final boolean isPresentOnNetworkServer;

    /**
     * Package-private, so instances come from the builder. Null checks run in field order, so
     * builder().build() with nothing set fails on uniqueId first. details and the pairing supplier
     * may be null.
     */
    DiscoveredDeviceEntity(String uniqueId, String name, String details, SignalStrength signalStrength, ConnectionState connectionState, PhysicalDeviceType deviceType, Supplier<Boolean> willRequestPairingOnConnection, boolean isPresentOnNetworkServer) {
        if (uniqueId == null) {
            throw new NullPointerException("uniqueId is marked non-null but is null");
        }
        if (name == null) {
            throw new NullPointerException("name is marked non-null but is null");
        }
        if (signalStrength == null) {
            throw new NullPointerException("signalStrength is marked non-null but is null");
        }
        if (connectionState == null) {
            throw new NullPointerException("connectionState is marked non-null but is null");
        } else if (deviceType == null) {
            throw new NullPointerException("deviceType is marked non-null but is null");
        } else {
            this.uniqueId = uniqueId;
            this.name = name;
            this.details = details;
            this.signalStrength = signalStrength;
            this.connectionState = connectionState;
            this.deviceType = deviceType;
            this.willRequestPairingOnConnection = willRequestPairingOnConnection;
            this.isPresentOnNetworkServer = isPresentOnNetworkServer;
        }
    }

    /**
     * Builder defaults are Disconnected, ValbeVex, NoSignal and a supplier that always yields
     * false.
     */
    static ConnectionState defaultConnectionState() {
        return newDisconnectedState();
    }

    /**
     * Any entity built without a deviceType is reported as ValbeVex.
     */
    static PhysicalDeviceType defaultDeviceType() {
        return newValbeVexType();
    }

    static SignalStrength defaultSignalStrength() {
        return newNoSignal();
    }

    static Supplier<Boolean> defaultPairingSupplier() {
        return newPairingSupplier();
    }

    private static ConnectionState newDisconnectedState() {
        return ConnectionState.Disconnected;
    }

    private static PhysicalDeviceType newValbeVexType() {
        return PhysicalDeviceType.ValbeVex;
    }

    private static SignalStrength newNoSignal() {
        return SignalStrength.NoSignal;
    }

    private static Supplier<Boolean> newPairingSupplier() {
        // A new supplier is created per call. Equality ignores suppliers, so this does not affect
        // equals or hashCode.
        return () -> {
            return alwaysFalse();
        };
    }

    public static DiscoveredDeviceEntity.DiscoveredDeviceEntityBuilder builder() {
        return new DiscoveredDeviceEntity.DiscoveredDeviceEntityBuilder();
    }

    @Override
    public String getLabel() {
        // The label is the unique id, not the display name.
        return this.uniqueId;
    }

    /**
     * The registry key of the device, its unique id.
     */
    public String getKey() {
        return this.uniqueId;
    }

    /**
     * The entity as the list shows it. It is immutable, so the list can hold it as it is.
     */
    public DiscoveredDeviceEntity snapshot() {
        return this;
    }

    /**
     * Determines whether the device is currently in a connecting state.
     *
     * @return true if the device is in the process of connecting，otherwise false.
     */
    public boolean isConnecting() {
        return this.connectionState == ConnectionState.Connecting;
    }

    /**
     * Always returns false; used by the default pairing supplier.
     *
     * @return Boolean.FALSE
     */
    private static Boolean alwaysFalse() {
        return Boolean.FALSE;
    }

    /**
     * <p>
     * Function that returns a new builder instance containing the discovered
     * device entity fields.
     *
     * @return DiscoveredDeviceEntityBuilder with current values.
     */
    public DiscoveredDeviceEntity.DiscoveredDeviceEntityBuilder toBuilder() {
        // Copies through the setters, so every field counts as set and no default replaces it. The
        // pairing supplier is shared by reference, so the copy evaluates whatever the original
        // captured. Example: toBuilder().connectionState(ConnectionState.Connecting).build()
        // changes only the state.
        return (new DiscoveredDeviceEntityBuilder()).uniqueId(this.uniqueId).name(this.name)
                .details(this.details)
                .signalStrength(this.signalStrength)
                .connectionState(this.connectionState)
                .deviceType(this.deviceType)
                .willRequestPairingOnConnection(this.willRequestPairingOnConnection)
                .isPresentOnNetworkServer(this.isPresentOnNetworkServer);
    }

    public boolean requestsPairingOnConnection() {
        // Evaluated on every call. A null supplier, or one yielding null, throws
        // NullPointerException.
        return this.willRequestPairingOnConnection.get();
    }

    /**
     *
     * Discovered Device Entity Builder
     *
     */
    public static class DiscoveredDeviceEntityBuilder {
        private String uniqueId;
        private String name;
        private String details;
        /**
         * Each flag records an explicit setter call, so build() can tell unset from set. The
         * non-null setters ensure a set value is not null.
         */
        private boolean signalStrengthSet;
        private SignalStrength signalStrength;
        private boolean hasConnectionState;
        private ConnectionState connectionState;
        private boolean hasDeviceType;
        private PhysicalDeviceType deviceType;
        /**
         * The pairing setter accepts null and still sets the flag, so the default is skipped and
         * the entity holds null.
         */
        private boolean hasPairingSupplier;
        private Supplier<Boolean> pairingSupplier;
        /**
         * No flag here: an unset value is simply false.
         */
        private boolean isPresentOnNetworkServer;

        DiscoveredDeviceEntityBuilder() {
        }

        /**
         * Builds the entity; unset signal strength, connection state, device type
         * and pairing supplier take their defaults.
         *
         * @return DiscoveredDeviceEntity built from the builders fields.
         */
        public DiscoveredDeviceEntity build() {
            SignalStrength signalStrengthValue = this.signalStrength;
            if (!this.signalStrengthSet) {
                signalStrengthValue = DiscoveredDeviceEntity.defaultSignalStrength();
            }

            ConnectionState connectionStateValue = this.connectionState;
            if (!this.hasConnectionState) {
                connectionStateValue = DiscoveredDeviceEntity.defaultConnectionState();
            }

            PhysicalDeviceType deviceType = this.deviceType;
            if (!this.hasDeviceType) {
                deviceType = DiscoveredDeviceEntity.defaultDeviceType();
            }

            Supplier pairingSupplier = this.pairingSupplier;
            if (!this.hasPairingSupplier) {
                pairingSupplier = DiscoveredDeviceEntity.defaultPairingSupplier();
            }

            // uniqueId and name have no defaults; leaving either unset makes the constructor
            // throw.
            return new DiscoveredDeviceEntity(this.uniqueId, this.name, this.details,
                    signalStrengthValue, connectionStateValue, deviceType, pairingSupplier, this.isPresentOnNetworkServer);
        }


        /**
         * Sets the connection state.
         *
         * @param connectionState provided state.
         * @return DiscoveredDeviceEntityBuilder with updated connection state.
         */
        public DiscoveredDeviceEntity.DiscoveredDeviceEntityBuilder connectionState(ConnectionState connectionState) {
            if (connectionState == null) {
                throw new NullPointerException("connectionState is marked non-null but is null");
            } else {
                this.connectionState = connectionState;
                this.hasConnectionState = true;
                return this;
            }
        }

        /**
         * details has no null check and may stay null.
         */
        public DiscoveredDeviceEntity.DiscoveredDeviceEntityBuilder details(String details) {
            this.details = details;
            return this;
        }

        public DiscoveredDeviceEntity.DiscoveredDeviceEntityBuilder deviceType(PhysicalDeviceType deviceType) {
            if (deviceType == null) {
                throw new NullPointerException("deviceType is marked non-null but is null");
            } else {
                this.deviceType = deviceType;
                this.hasDeviceType = true;
                return this;
            }
        }

        public DiscoveredDeviceEntity.DiscoveredDeviceEntityBuilder isPresentOnNetworkServer(boolean isPresentOnNetworkServer) {
            this.isPresentOnNetworkServer = isPresentOnNetworkServer;
            return this;
        }

        public DiscoveredDeviceEntity.DiscoveredDeviceEntityBuilder name(String name) {
            if (name == null) {
                throw new NullPointerException("name is marked non-null but is null");
            } else {
                this.name = name;
                return this;
            }
        }

        public DiscoveredDeviceEntity.DiscoveredDeviceEntityBuilder signalStrength(SignalStrength signalStrength) {
            if (signalStrength == null) {
                throw new NullPointerException("signalStrength is marked non-null but is null");
            } else {
                this.signalStrength = signalStrength;
                this.signalStrengthSet = true;
                return this;
            }
        }

        public  DiscoveredDeviceEntity.DiscoveredDeviceEntityBuilder uniqueId(String uniqueId) {
            if (uniqueId == null) {
                throw new NullPointerException("uniqueId is marked non-null but is null");
            } else {
                this.uniqueId = uniqueId;
                return this;
            }
        }

        public  DiscoveredDeviceEntity.DiscoveredDeviceEntityBuilder willRequestPairingOnConnection(Supplier<Boolean> willRequestPairingOnConnection) {
            this.pairingSupplier = willRequestPairingOnConnection;
            this.hasPairingSupplier = true;
            return this;
        }

        @Override
        public String toString() {
            return "DiscoveredDeviceEntity.DiscoveredDeviceEntityBuilder(uniqueId=" + this.uniqueId + ", name="
                    + this.name + ", details=" + this.details + ", signalStrength$value=" + this.signalStrength
                    + ", connectionState$value=" + this.connectionState + ", deviceType$value=" + this.deviceType
                    + ", willRequestPairingOnConnection$value=" + this.pairingSupplier
                    + ", isPresentOnNetworkServer=" + this.isPresentOnNetworkServer + ")";
        }
    }
}
