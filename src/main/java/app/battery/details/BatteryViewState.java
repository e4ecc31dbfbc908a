/*
 * Immutable state of the battery details screen, holding a battery entity, a configuration and a
 * debug-send flag. Instances come from the nested builder, and toBuilder copies all three values
 * so a caller can replace one and build again, as the details presenter does when it merges
 * updates. Null battery or configuration is rejected both by the builder setters and by the
 * constructor.
 */
package app.battery.details;

import app.battery.BatteryDetailsConfiguration;
import app.fenvivio.BatteryEntity;

/**
 * Immutable view state of the battery details screen.
 */
public class BatteryViewState {

    private final BatteryEntity battery;

    private final BatteryDetailsConfiguration configuration;

    private final boolean debugSendAllowed;

    /**
     * Constructs immutable view representation bundling the battery entity, the current
     * configuration, and the debug send flag.
     *
     * @param battery          battery entity being observed by the screen, must not be null
     * @param configuration    configuration snapshot, must not be null
     * @param debugSendAllowed flag indicating whether debug command sending is enabled
     */
    BatteryViewState(
            BatteryEntity battery, BatteryDetailsConfiguration configuration,
            boolean debugSendAllowed) {
        // build() passes the builder fields through unchecked, so a builder whose setBattery or
        // setConfiguration was never called still holds null and fails here with a
        // NullPointerException.
        if (battery == null) {
            throw new NullPointerException("battery is marked non-null but is null");
        }
        if (configuration == null) {
            throw new NullPointerException("configuration is marked non-null but is null");
        }
        this.battery = battery;
        this.configuration = configuration;
        this.debugSendAllowed = debugSendAllowed;
    }

    private static boolean defaultDebugSendAllowed() {
        return false;
    }

    /**
     * Default for the debug send flag when the builder does not set it.
     */
    static boolean resolveDebugSendAllowed() {
        // Gives build() the fallback for the debug flag when the builder never set it, which is
        // false.
        return defaultDebugSendAllowed();
    }

    public static BatteryViewStateBuilder builder() {
        return new BatteryViewStateBuilder();
    }

    public BatteryEntity getBattery() {
        return battery;
    }

    public BatteryDetailsConfiguration getConfiguration() {
        return configuration;
    }

    public boolean isDebugSendAllowed() {
        return debugSendAllowed;
    }

    /**
     * Going through setDebugSendAllowed marks the flag as set, so the copied value survives the
     * next build() instead of falling back to the default.
     */
    public BatteryViewStateBuilder toBuilder() {
        return new BatteryViewStateBuilder().setBattery(battery).setConfiguration(configuration)
                .setDebugSendAllowed(debugSendAllowed);
    }

    public static class BatteryViewStateBuilder {

        private BatteryEntity battery;

        private BatteryDetailsConfiguration configuration;

        /**
         * Tells an explicit false apart from a flag that was never set.
         */
        private boolean debugSendSet;

        private boolean debugSendAllowed;

        BatteryViewStateBuilder() {}

        public BatteryViewStateBuilder setBattery(BatteryEntity battery) {
            if (battery == null) {
                throw new NullPointerException("battery is marked non-null but is null");
            }
            this.battery = battery;
            return this;
        }

        public BatteryViewState build() {
            boolean debugSendAllowed = this.debugSendAllowed;
            // Example: builder().setBattery(b).setConfiguration(c).build() leaves debugSendSet
            // false, so resolved is false. After setDebugSendAllowed(true), resolved is true.
            boolean resolved = !debugSendSet ? BatteryViewState.resolveDebugSendAllowed() : debugSendAllowed;
            return new BatteryViewState(battery, configuration, resolved);
        }

        public BatteryViewStateBuilder setConfiguration(BatteryDetailsConfiguration configuration) {
            if (configuration == null) {
                throw new NullPointerException("configuration is marked non-null but is null");
            }
            this.configuration = configuration;
            return this;
        }

        /**
         * No null check is needed for a primitive; the call only records the value and marks it as
         * set.
         */
        public BatteryViewStateBuilder setDebugSendAllowed(boolean debugSendAllowed) {
            this.debugSendAllowed = debugSendAllowed;
            debugSendSet = true;
            return this;
        }

        @Override
        public String toString() {
            return "BatteryDetailsContract.ViewState.ViewStateBuilder(battery=" + battery + ", configuration="
                    + configuration + ", isDebugSendRequestAllowed$value=" + debugSendAllowed + ")";
        }
    }
}
