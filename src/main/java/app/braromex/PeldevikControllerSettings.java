/*
 * Holds a controller's mutable load, timer and battery settings, built through
 * PeldevikControllerSettingsBuilder and then changed through setters. Timer values are stored as
 * milliseconds and exposed both raw and as LocalTime, converting through whole seconds of the day.
 * The builder applies defaults to six fields only when their setters were never called, and
 * toBuilder copies every field back into a builder with those flags raised. The methods after the
 * builder expose existing values under extra names by delegation.
 */
package app.braromex;

import java.time.LocalTime;

public class PeldevikControllerSettings {

    /**
     * Cut-off and restore voltages are stored as given, with no range or ordering check between
     * them.
     */
    private int cutOffVoltage;
    private int restoreVoltage;
    private int loadPortControlType;
    /**
     * Milliseconds since midnight: values from -999 to 86,399,999 map to a time. Larger values, or
     * -1000 and below, make getTimerOnTime and getTimerOffTime throw DateTimeException.
     */
    private long timerOnValue;
    private long timerOffValue;
    /**
     * Stored and returned as a raw long; it is 0 when the builder never sets it.
     */
    private long timeSynchronizationTimeStamp;
    private String controllerProfileId;
    private int systemVoltageType;
    private int systemVoltageMultiplier;
    /**
     * Has a getter and a builder setter but no instance setter, so changing it means toBuilder, a
     * builder set and build.
     */
    private int batteryDesignedCapacity;

    /**
     * Package-private and stores each argument as given, with no null or range checks; the
     * builder's defaults are the only place unset values are filled in.
     */
    PeldevikControllerSettings(
            int cutOffVoltage,
            int restoreVoltage,
            int loadPortControlType,
            long timerOnValue,
            long timerOffValue,
            long timeSynchronizationTimeStamp,
            String controllerProfileId,
            int systemVoltageType,
            int systemVoltageMultiplier,
            int batteryDesignedCapacity
    ) {
        this.cutOffVoltage = cutOffVoltage;
        this.restoreVoltage = restoreVoltage;
        this.loadPortControlType = loadPortControlType;
        this.timerOnValue = timerOnValue;
        this.timerOffValue = timerOffValue;
        this.timeSynchronizationTimeStamp = timeSynchronizationTimeStamp;
        this.controllerProfileId = controllerProfileId;
        this.systemVoltageType = systemVoltageType;
        this.systemVoltageMultiplier = systemVoltageMultiplier;
        this.batteryDesignedCapacity = batteryDesignedCapacity;
    }

    /**
     * Package-private defaults that the builder's build reads for fields whose setters were never
     * called.
     */
    static long defaultTimeSynchronizationTimeStamp() {
        return zeroTimeStamp();
    }

    static int defaultLoadPortControlType() {
        return zeroLoadPortControlType();
    }

    static String defaultControllerProfileId() {
        return nullProfileId();
    }

    static int defaultSystemVoltageMultiplier() {
        return unitMultiplier();
    }

    static int defaultSystemVoltageType() {
        return zeroSystemVoltageType();
    }

    static int defaultBatteryDesignedCapacity() {
        return initialBatteryCapacity();
    }

    /**
     * Private value sources behind the defaults: capacity 200,000, multiplier 1, profile id null,
     * and zero for the timestamp, load port type and voltage type.
     */
    private static int initialBatteryCapacity() {
        return 200_000;
    }

    private static String nullProfileId() {
        return null;
    }

    private static int unitMultiplier() {
        return 1;
    }

    private static long zeroTimeStamp() {
        return 0L;
    }

    private static int zeroLoadPortControlType() {
        return 0;
    }

    private static int zeroSystemVoltageType() {
        return 0;
    }

    public int getCutOffVoltage() {
        return cutOffVoltage;
    }

    public void setCutOffVoltage(int cutOffVoltage) {
        this.cutOffVoltage = cutOffVoltage;
    }

    public int getRestoreVoltage() {
        return restoreVoltage;
    }

    public void setRestoreVoltage(int restoreVoltage) {
        this.restoreVoltage = restoreVoltage;
    }

    public int getLoadPortControlType() {
        return loadPortControlType;
    }

    public void setLoadPortControlType(int loadPortControlType) {
        this.loadPortControlType = loadPortControlType;
    }

    /**
     * Divides the stored milliseconds by 1000 and reads the result as seconds since midnight:
     * 3,600,500 becomes 3600 seconds, which is 01:00.
     */
    public LocalTime getTimerOnTime() {
        return LocalTime.ofSecondOfDay(timerOnValue / 1000);
    }

    /**
     * Stores whole seconds times 1000, so 01:00:30 becomes 3,630,000. Null stores 0, which reads
     * back as midnight, so a cleared timer and one set to 00:00 look the same.
     */
    public void setTimerOnTime(LocalTime timerOnValue) {
        this.timerOnValue = timerOnValue != null ? (timerOnValue.toSecondOfDay() * 1000L) : 0L;
    }

    /**
     * Same conversion as getTimerOnTime, applied to the off value.
     */
    public LocalTime getTimerOffTime() {
        return LocalTime.ofSecondOfDay(timerOffValue / 1000);
    }

    public void setTimerOffTime(LocalTime timerOffValue) {
        this.timerOffValue = timerOffValue != null ? (timerOffValue.toSecondOfDay() * 1000L) : 0L;
    }

    public long getTimeSynchronizationTimeStamp() {
        return timeSynchronizationTimeStamp;
    }

    public void setTimeSynchronizationTimeStamp(long timeSynchronizationTimeStamp) {
        this.timeSynchronizationTimeStamp = timeSynchronizationTimeStamp;
    }

    public String getControllerProfileId() {
        return controllerProfileId;
    }

    public void setControllerProfileId(String controllerProfileId) {
        this.controllerProfileId = controllerProfileId;
    }

    public int getSystemVoltageType() {
        return systemVoltageType;
    }

    public void setSystemVoltageType(int systemVoltageType) {
        this.systemVoltageType = systemVoltageType;
    }

    public int getSystemVoltageMultiplier() {
        return systemVoltageMultiplier;
    }

    public void setSystemVoltageMultiplier(int systemVoltageMultiplier) {
        this.systemVoltageMultiplier = systemVoltageMultiplier;
    }

    public int getBatteryDesignedCapacity() {
        return batteryDesignedCapacity;
    }

    /**
     * Copies all ten fields; the six flagged setters raise their flags, so build keeps the copied
     * values, a null profile id included.
     */
    public PeldevikControllerSettingsBuilder toBuilder() {
        return PeldevikControllerSettings.newBuilder()
                .setCutOffVoltage(this.cutOffVoltage)
                .setRestoreVoltage(this.restoreVoltage)
                .setLoadPortControlType(this.loadPortControlType)
                .setTimerOnValue(this.timerOnValue)
                .setTimerOffValue(this.timerOffValue)
                .setTimeSynchronizationTimeStamp(this.timeSynchronizationTimeStamp)
                .setControllerProfileId(this.controllerProfileId)
                .setSystemVoltageType(this.systemVoltageType)
                .setSystemVoltageMultiplier(this.systemVoltageMultiplier)
                .setBatteryDesignedCapacity(this.batteryDesignedCapacity);
    }

    public long getTimerOnValue() {
        return timerOnValue;
    }

    public void setTimerOnValue(long timerOnValue) {
        this.timerOnValue = timerOnValue;
    }

    public long getTimerOffValue() {
        return timerOffValue;
    }

    public void setTimerOffValue(long timerOffValue) {
        this.timerOffValue = timerOffValue;
    }

    /**
     * Each call returns a new builder with no flags raised, so building it at once yields the
     * defaults and zeros.
     */
    public static PeldevikControllerSettingsBuilder newBuilder() {
        @SuppressWarnings("all") PeldevikControllerSettingsBuilder result_ = new PeldevikControllerSettingsBuilder();
        return result_;
    }

    /**
     * Mutable builder: each setter overwrites its field and returns the builder, and build can run
     * repeatedly.
     */
    public static class PeldevikControllerSettingsBuilder {
        private int cutOffVoltage;
        private int restoreVoltage;
        /**
         * A flag beside each defaulted value lets build tell an explicit value from one never set;
         * for example, setSystemVoltageMultiplier(0) keeps 0 instead of the default 1.
         */
        private boolean loadPortControlTypeSet;
        private int loadPortControlTypeValue;
        private long timerOnValue;
        private long timerOffValue;
        private boolean timeSynchronizationTimeStampSet;
        private long timeSynchronizationTimeStampValue;
        private boolean controllerProfileIdSet;
        private String controllerProfileIdValue;
        private boolean systemVoltageTypeSet;
        private int systemVoltageTypeValue;
        private boolean systemVoltageMultiplierSet;
        private int systemVoltageMultiplierValue;
        private boolean batteryDesignedCapacitySet;
        private int batteryDesignedCapacityValue;

        PeldevikControllerSettingsBuilder() {
        }

        public PeldevikControllerSettingsBuilder setBatteryDesignedCapacity(int batteryDesignedCapacity) {
            this.batteryDesignedCapacityValue = batteryDesignedCapacity;
            batteryDesignedCapacitySet = true;
            return this;
        }

        public PeldevikControllerSettings build() {
            // values that were never set fall back to their defaults
            int loadPortControlType = !loadPortControlTypeSet
                    ? PeldevikControllerSettings.defaultLoadPortControlType() : loadPortControlTypeValue;
            long timeSynchronizationTimeStamp = !timeSynchronizationTimeStampSet
                    ? PeldevikControllerSettings.defaultTimeSynchronizationTimeStamp() : timeSynchronizationTimeStampValue;
            String controllerProfileId = !controllerProfileIdSet
                    ? PeldevikControllerSettings.defaultControllerProfileId() : controllerProfileIdValue;
            int systemVoltageType = !systemVoltageTypeSet
                    ? PeldevikControllerSettings.defaultSystemVoltageType() : systemVoltageTypeValue;
            int systemVoltageMultiplier = !systemVoltageMultiplierSet
                    ? PeldevikControllerSettings.defaultSystemVoltageMultiplier() : systemVoltageMultiplierValue;
            int batteryDesignedCapacity = !batteryDesignedCapacitySet
                    ? PeldevikControllerSettings.defaultBatteryDesignedCapacity() : batteryDesignedCapacityValue;
            // Cut-off, restore and both timer values have no flag, so they reach the constructor
            // as 0 when never set; for the timers this reads back as midnight.
            return new PeldevikControllerSettings(cutOffVoltage, restoreVoltage, loadPortControlType, timerOnValue,
                    timerOffValue, timeSynchronizationTimeStamp, controllerProfileId, systemVoltageType,
                    systemVoltageMultiplier, batteryDesignedCapacity);
        }

        /**
         * Accepts null and still marks the id as set; the result equals the null default either
         * way.
         */
        public PeldevikControllerSettingsBuilder setControllerProfileId(String controllerProfileId) {
            this.controllerProfileIdValue = controllerProfileId;
            controllerProfileIdSet = true;
            return this;
        }

        public PeldevikControllerSettingsBuilder setCutOffVoltage(int cutOffVoltage) {
            this.cutOffVoltage = cutOffVoltage;
            return this;
        }

        public PeldevikControllerSettingsBuilder setLoadPortControlType(int loadPortControlType) {
            this.loadPortControlTypeValue = loadPortControlType;
            loadPortControlTypeSet = true;
            return this;
        }

        public PeldevikControllerSettingsBuilder setRestoreVoltage(int restoreVoltage) {
            this.restoreVoltage = restoreVoltage;
            return this;
        }

        public PeldevikControllerSettingsBuilder setSystemVoltageMultiplier(int systemVoltageMultiplier) {
            this.systemVoltageMultiplierValue = systemVoltageMultiplier;
            systemVoltageMultiplierSet = true;
            return this;
        }

        public PeldevikControllerSettingsBuilder setSystemVoltageType(int systemVoltageType) {
            this.systemVoltageTypeValue = systemVoltageType;
            systemVoltageTypeSet = true;
            return this;
        }

        public PeldevikControllerSettingsBuilder setTimeSynchronizationTimeStamp(long timeSynchronizationTimeStamp) {
            this.timeSynchronizationTimeStampValue = timeSynchronizationTimeStamp;
            timeSynchronizationTimeStampSet = true;
            return this;
        }

        public PeldevikControllerSettingsBuilder setTimerOffValue(long timerOffValue) {
            this.timerOffValue = timerOffValue;
            return this;
        }

        public PeldevikControllerSettingsBuilder setTimerOnValue(long timerOnValue) {
            this.timerOnValue = timerOnValue;
            return this;
        }

        @Override
        public String toString() {
            // Shows the raw backing values, so an unset capacity prints 0 although build would use
            // 200,000.
            return "PeldevikControllerSettings.PeldevikControllerSettingsBuilder(cutOffVoltage=" + cutOffVoltage
                    + ", restoreVoltage=" + restoreVoltage
                    + ", loadPortControlType$value=" + loadPortControlTypeValue
                    + ", timerOnValue=" + timerOnValue
                    + ", timerOffValue=" + timerOffValue
                    + ", timeSynchronizationTimeStamp$value=" + timeSynchronizationTimeStampValue
                    + ", controllerProfileId$value=" + controllerProfileIdValue
                    + ", systemVoltageType$value=" + systemVoltageTypeValue
                    + ", systemVoltageMultiplier$value=" + systemVoltageMultiplierValue
                    + ", batteryDesignedCapacity$value=" + batteryDesignedCapacityValue + ")";
        }
    }

    // The names the hub server reads these settings by.

    public int getLoadControlMode() {
        // Same value as getLoadPortControlType, with no conversion.
        return getLoadPortControlType();
    }

    /**
     * Delegates to getTimerOnTime, so it throws for the same out-of-range stored values.
     */
    public LocalTime getLoadTimerOn() {
        return getTimerOnTime();
    }

    public LocalTime getLoadTimerOff() {
        return getTimerOffTime();
    }

    public int getBatteryVoltageType() {
        return getSystemVoltageType();
    }
}
