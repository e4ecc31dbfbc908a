/*
 * Immutable snapshot of what a PIR detail screen shows: card and device names, signal strength,
 * connection state, formatted battery voltage, two flags and two time strings. Callers reach the
 * package-private constructor through PirDetailsBuilder. Its setters reject null for the four
 * required fields, build() substitutes defaults for any left unset, and the constructor checks the
 * same four again. toBuilder copies all nine fields so a caller can change some and build a new
 * snapshot, which is how the presenter updates its state.
 */
package app.pir.ui;

import app.battery.ConnectionState;

import app.reflect.SignalStrength;

public class PirDetails {

    /**
     * cardName, signalStrength, connectivityStatus and batteryVoltageFormatted are never null in a
     * built instance, while deviceName and the two time strings may be.
     */
    private final String cardName;
    private final String deviceName;
    private final SignalStrength signalStrength;
    private final ConnectionState connectivityStatus;
    private final String batteryVoltageFormatted;

    /**
     * isAlarming is filled from the entity's voltage-alarm flag by the presenter.
     */
    private final boolean isScreenFired;
    private final boolean isAlarming;
    private final String lastActivityTime;
    private final String updateTime;

    PirDetails(String cardName, String deviceName, SignalStrength signalStrength,
               ConnectionState connectivityStatus, String batteryVoltageFormatted, boolean isScreenFired,
               boolean isAlarming, String lastActivityTime, String updateTime) {
        // build() arrives with defaults already applied, so these throws fire only on a direct
        // call from within the package with a null.
        if (cardName == null) {
            throw new NullPointerException("cardName is marked non-null but is null");
        }
        if (signalStrength == null) {
            throw new NullPointerException("signalStrength is marked non-null but is null");
        }
        if (connectivityStatus == null) {
            throw new NullPointerException("connectivityStatus is marked non-null but is null");
        }
        if (batteryVoltageFormatted == null) {
            throw new NullPointerException("batteryVoltageFormatted is marked non-null but is null");
        }
        this.cardName = cardName;
        this.deviceName = deviceName;
        this.signalStrength = signalStrength;
        this.connectivityStatus = connectivityStatus;
        this.batteryVoltageFormatted = batteryVoltageFormatted;
        this.isScreenFired = isScreenFired;
        this.isAlarming = isAlarming;
        this.lastActivityTime = lastActivityTime;
        this.updateTime = updateTime;
    }

    /**
     * Default applied by build() when the matching setter never ran.
     */
    private static SignalStrength defaultSignalStrength() {
        return SignalStrength.NoSignal;
    }

    private static ConnectionState defaultConnectivityStatus() {
        return ConnectionState.NoConnection;
    }

    private static String defaultCardName() {
        return "";
    }

    private static String defaultBatteryVoltage() {
        return "";
    }

    /**
     * Each call returns a fresh builder with nothing set.
     */
    public static PirDetailsBuilder builder() {
        return new PirDetailsBuilder();
    }

    public String getBatteryVoltageFormatted() {
        return batteryVoltageFormatted;
    }

    public String getCardName() {
        return cardName;
    }

    public ConnectionState getConnectivityStatus() {
        return connectivityStatus;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getLastActivityTime() {
        return lastActivityTime;
    }

    public SignalStrength getSignalStrength() {
        return signalStrength;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public boolean isAlarming() {
        return isAlarming;
    }

    public boolean isScreenFired() {
        return isScreenFired;
    }

    /**
     * Every value passes back through a setter, turning all Set flags on. The four checked values
     * are non-null here, so no setter throws, and build() returns a snapshot with the same field
     * values.
     */
    public PirDetailsBuilder toBuilder() {
        return new PirDetailsBuilder()
                .setCardName(cardName)
                .setDeviceName(deviceName)
                .setSignalStrength(signalStrength)
                .setConnectivityStatus(connectivityStatus)
                .setBatteryVoltageFormatted(batteryVoltageFormatted)
                .setScreenFired(isScreenFired)
                .setAlarming(isAlarming)
                .setLastActivityTime(lastActivityTime)
                .setUpdateTime(updateTime);
    }

    public static class PirDetailsBuilder {
        /**
         * Set flags exist only for the four defaulted fields. deviceName, the flags and the times
         * take Java defaults (null or false) when never set.
         */
        private boolean cardNameSet;
        private String cardName;
        private String deviceName;
        private boolean signalStrengthSet;
        private SignalStrength signalStrength;
        private boolean connectivityStatusSet;
        private ConnectionState connectivityStatus;
        private boolean batteryVoltageFormattedSet;
        private String batteryVoltageFormatted;
        private boolean isScreenFired;
        private boolean isAlarming;
        private String lastActivityTime;
        private String updateTime;

        PirDetailsBuilder() {
        }

        public PirDetailsBuilder setBatteryVoltageFormatted(String batteryVoltageFormatted) {
            // Null is refused at the call that supplies it, and the same holds for the other three
            // required setters.
            if (batteryVoltageFormatted == null) {
                throw new NullPointerException("batteryVoltageFormatted is marked non-null but is null");
            }
            this.batteryVoltageFormatted = batteryVoltageFormatted;
            this.batteryVoltageFormattedSet = true;
            return this;
        }

        /**
         * Example: builder().setCardName(name).setAlarming(true).build() yields that name,
         * NoSignal, NoConnection and an empty voltage string. It also has alarming true, screen
         * not fired, and a null device name and times.
         */
        public PirDetails build() {
            String cardName = !cardNameSet ? defaultCardName() : this.cardName;
            SignalStrength signalStrength = !signalStrengthSet ? defaultSignalStrength() : this.signalStrength;
            ConnectionState connectivityStatus = !connectivityStatusSet ? defaultConnectivityStatus()
                    : this.connectivityStatus;
            String batteryVoltageFormatted = !batteryVoltageFormattedSet ? defaultBatteryVoltage()
                    : this.batteryVoltageFormatted;
            return new PirDetails(cardName, deviceName, signalStrength, connectivityStatus, batteryVoltageFormatted,
                    isScreenFired, isAlarming, lastActivityTime, updateTime);
        }

        public PirDetailsBuilder setCardName(String cardName) {
            if (cardName == null) {
                throw new NullPointerException("cardName is marked non-null but is null");
            }
            this.cardName = cardName;
            this.cardNameSet = true;
            return this;
        }

        public PirDetailsBuilder setConnectivityStatus(ConnectionState connectivityStatus) {
            if (connectivityStatus == null) {
                throw new NullPointerException("connectivityStatus is marked non-null but is null");
            }
            this.connectivityStatus = connectivityStatus;
            this.connectivityStatusSet = true;
            return this;
        }

        /**
         * No null check, so a null device name is allowed and reaches the view as is.
         */
        public PirDetailsBuilder setDeviceName(String deviceName) {
            this.deviceName = deviceName;
            return this;
        }

        /**
         * Both flags default to false when not set.
         */
        public PirDetailsBuilder setAlarming(boolean isAlarming) {
            this.isAlarming = isAlarming;
            return this;
        }

        public PirDetailsBuilder setScreenFired(boolean isScreenFired) {
            this.isScreenFired = isScreenFired;
            return this;
        }

        public PirDetailsBuilder setLastActivityTime(String lastActivityTime) {
            this.lastActivityTime = lastActivityTime;
            return this;
        }

        public PirDetailsBuilder setSignalStrength(SignalStrength signalStrength) {
            if (signalStrength == null) {
                throw new NullPointerException("signalStrength is marked non-null but is null");
            }
            this.signalStrength = signalStrength;
            this.signalStrengthSet = true;
            return this;
        }

        /**
         * Time strings are stored as given, and null is allowed.
         */
        public PirDetailsBuilder setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
            return this;
        }

        @Override
        public String toString() {
            // Lists the builder fields as currently stored, before defaults, so an unset card name
            // prints as null.
            return "PirDetailsContract.ViewState.ViewStateBuilder(cardName$value=" + cardName + ", deviceName="
                    + deviceName + ", signalStrength$value=" + signalStrength + ", connectivityStatus$value="
                    + connectivityStatus + ", batteryVoltageFormatted$value=" + batteryVoltageFormatted
                    + ", isScreenFired=" + isScreenFired + ", isAlarming=" + isAlarming + ", lastActivityTime="
                    + lastActivityTime + ", updateTime=" + updateTime + ")";
        }
    }
}
