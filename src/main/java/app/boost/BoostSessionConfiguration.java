/*
 * Holds the values a boost session passes to sendConfiguration: battery type, system voltage type
 * and multiplier, controller profile and type, alarm voltage, light-control delay and voltage, and
 * load working mode. Instances come from the nested builder. For six fields the builder uses a
 * default when that field's setter was never called, and it leaves the other three at 0. Four
 * fields can still be changed through setters after construction, while the rest are fixed.
 * toBuilder copies all nine values into a fresh builder, so an altered copy can be built without
 * touching the original.
 */
package app.boost;

import app.braromex.PeldevikControllerProfile;

public final class BoostSessionConfiguration {

    /**
     * Fixed once built; these five have no setters, so changing one means going through toBuilder
     * and building a new instance.
     */
    private final int systemVoltageMultiplier;
    private final int alarmVoltage;
    private final int lightControlDelayTime;
    private final int lightControlVoltage;
    private final int loadWorkingMode;

    /**
     * Changeable after construction through the matching setters; controllerProfile keeps its
     * non-null rule there too.
     */
    private int batteryType;
    private int systemVoltageType;
    private PeldevikControllerProfile controllerProfile;
    private int controllerType;

    /**
     * Each default is a private value method plus a package-level accessor; build calls the
     * accessor only for a field whose builder setter was not called.
     */
    private static int defaultBatteryTypeValue() {
        return 0;
    }

    static int defaultBatteryType() {
        return defaultBatteryTypeValue();
    }

    private static int defaultSystemVoltageTypeValue() {
        return 12;
    }

    static int defaultSystemVoltageType() {
        return defaultSystemVoltageTypeValue();
    }

    private static int defaultSystemVoltageMultiplierValue() {
        return 1;
    }

    static int defaultSystemVoltageMultiplier() {
        return defaultSystemVoltageMultiplierValue();
    }

    private static PeldevikControllerProfile defaultControllerProfileValue() {
        return PeldevikControllerProfile.DEFAULT;
    }

    static PeldevikControllerProfile defaultControllerProfile() {
        return defaultControllerProfileValue();
    }

    private static int defaultControllerTypeValue() {
        return 0;
    }

    static int defaultControllerType() {
        return defaultControllerTypeValue();
    }

    private static int defaultLoadWorkingModeValue() {
        return 255;
    }

    static int defaultLoadWorkingMode() {
        return defaultLoadWorkingModeValue();
    }

    /**
     * Package-private, and it checks nothing but the profile; code outside the package goes
     * through the builder.
     */
    BoostSessionConfiguration(
            int batteryType,
            int systemVoltageType,
            int systemVoltageMultiplier,
            PeldevikControllerProfile controllerProfile,
            int controllerType,
            int alarmVoltage,
            int lightControlDelayTime,
            int lightControlVoltage,
            int loadWorkingMode
    ) {
        // With this check and the one in setControllerProfile, the profile field is never assigned
        // null, so getControllerProfile never returns null.
        if (controllerProfile == null) {
            throw new NullPointerException("controllerProfile is marked non-null but is null");
        }
        this.batteryType = batteryType;
        this.systemVoltageType = systemVoltageType;
        this.systemVoltageMultiplier = systemVoltageMultiplier;
        this.controllerProfile = controllerProfile;
        this.controllerType = controllerType;
        this.alarmVoltage = alarmVoltage;
        this.lightControlDelayTime = lightControlDelayTime;
        this.lightControlVoltage = lightControlVoltage;
        this.loadWorkingMode = loadWorkingMode;
    }

    public int getAlarmVoltage() {
        return alarmVoltage;
    }

    public int getBatteryType() {
        return batteryType;
    }

    public PeldevikControllerProfile getControllerProfile() {
        return controllerProfile;
    }

    public int getControllerType() {
        return controllerType;
    }

    public int getLightControlDelayTime() {
        return lightControlDelayTime;
    }

    public int getLightControlVoltage() {
        return lightControlVoltage;
    }

    public int getLoadWorkingMode() {
        return loadWorkingMode;
    }

    public int getSystemVoltageMultiplier() {
        return systemVoltageMultiplier;
    }

    public int getSystemVoltageType() {
        return systemVoltageType;
    }

    public void setBatteryType(int batteryType) {
        this.batteryType = batteryType;
    }

    /**
     * Unlike the other setters, this one throws NullPointerException on null and keeps the
     * previous profile.
     */
    public void setControllerProfile(PeldevikControllerProfile controllerProfile) {
        if (controllerProfile == null) {
            throw new NullPointerException("controllerProfile is marked non-null but is null");
        }
        this.controllerProfile = controllerProfile;
    }

    public void setControllerType(int controllerType) {
        this.controllerType = controllerType;
    }

    public void setSystemVoltageType(int systemVoltageType) {
        this.systemVoltageType = systemVoltageType;
    }

    public static BoostSessionConfigurationBuilder newBuilder() {
        return new BoostSessionConfigurationBuilder();
    }

    /**
     * Calls every builder setter, so all Set flags become true and build returns exactly these
     * values, even ones that differ from the defaults; a systemVoltageType of 0 stays 0 rather
     * than turning into 12.
     */
    public BoostSessionConfigurationBuilder toBuilder() {
        return new BoostSessionConfigurationBuilder()
                .setBatteryType(batteryType)
                .setSystemVoltageType(systemVoltageType)
                .setSystemVoltageMultiplier(systemVoltageMultiplier)
                .setControllerProfile(controllerProfile)
                .setControllerType(controllerType)
                .setAlarmVoltage(alarmVoltage)
                .setLightControlDelayTime(lightControlDelayTime)
                .setLightControlVoltage(lightControlVoltage)
                .setLoadWorkingMode(loadWorkingMode);
    }

    /**
     * Collects values through chained setters that each return this; build does not reset
     * anything, so repeated calls each make a new configuration from the current values.
     */
    public static class BoostSessionConfigurationBuilder {
        /**
         * These three have no Set flag, so a builder that never sets them yields 0 for each.
         */
        private int alarmVoltage;
        private int lightControlDelayTime;
        private int lightControlVoltage;

        /**
         * The flag, not the value, decides whether the default applies: setBatteryType(0) and no
         * call at all both give 0, but setSystemVoltageType(0) gives 0 instead of the default 12.
         */
        private int batteryType;
        private boolean batteryTypeSet;

        private int systemVoltageType;
        private boolean systemVoltageTypeSet;

        private int systemVoltageMultiplier;
        private boolean systemVoltageMultiplierSet;

        private PeldevikControllerProfile controllerProfile;
        private boolean controllerProfileSet;

        private int controllerType;
        private boolean controllerTypeSet;

        private int loadWorkingMode;
        private boolean loadWorkingModeSet;

        public BoostSessionConfiguration.BoostSessionConfigurationBuilder setAlarmVoltage(int alarmVoltage) {
            this.alarmVoltage = alarmVoltage;
            return this;
        }

        public BoostSessionConfiguration.BoostSessionConfigurationBuilder setBatteryType(int batteryType) {
            this.batteryType = batteryType;
            this.batteryTypeSet = true;
            return this;
        }

        /**
         * Uses the stored value for each field whose flag is set and the default otherwise. With
         * only setBatteryType(2) called, the result has batteryType 2, systemVoltageType 12,
         * multiplier 1, the default profile, controllerType 0, loadWorkingMode 255, and 0 for the
         * three fields without flags.
         */
        public BoostSessionConfiguration build() {
            int batteryType = this.batteryType;
            if (!this.batteryTypeSet) {
                batteryType = BoostSessionConfiguration.defaultBatteryType();
            }

            int systemVoltageType = this.systemVoltageType;
            if (!this.systemVoltageTypeSet) {
                systemVoltageType = BoostSessionConfiguration.defaultSystemVoltageType();
            }

            int systemVoltageMultiplier = this.systemVoltageMultiplier;
            if (!this.systemVoltageMultiplierSet) {
                systemVoltageMultiplier = BoostSessionConfiguration.defaultSystemVoltageMultiplier();
            }

            PeldevikControllerProfile controllerProfile = this.controllerProfile;
            if (!this.controllerProfileSet) {
                controllerProfile = BoostSessionConfiguration.defaultControllerProfile();
            }

            int controllerType = this.controllerType;
            if (!this.controllerTypeSet) {
                controllerType = BoostSessionConfiguration.defaultControllerType();
            }

            int loadWorkingMode = this.loadWorkingMode;
            if (!this.loadWorkingModeSet) {
                loadWorkingMode = BoostSessionConfiguration.defaultLoadWorkingMode();
            }

            // A null profile can reach the constructor's check only through the default, since
            // setControllerProfile rejects null before setting its flag.
            return new BoostSessionConfiguration(
                    batteryType,
                    systemVoltageType,
                    systemVoltageMultiplier,
                    controllerProfile,
                    controllerType,
                    alarmVoltage,
                    lightControlDelayTime,
                    lightControlVoltage,
                    loadWorkingMode
            );
        }

        /**
         * Checks before changing state, so a rejected null leaves the previous profile and its
         * flag unchanged.
         */
        public BoostSessionConfiguration.BoostSessionConfigurationBuilder setControllerProfile(PeldevikControllerProfile controllerProfile) {
            if (controllerProfile == null) {
                throw new NullPointerException("controllerProfile is marked non-null but is null");
            }
            this.controllerProfile = controllerProfile;
            this.controllerProfileSet = true;
            return this;
        }

        public BoostSessionConfiguration.BoostSessionConfigurationBuilder setControllerType(int controllerType) {
            this.controllerType = controllerType;
            this.controllerTypeSet = true;
            return this;
        }

        public BoostSessionConfiguration.BoostSessionConfigurationBuilder setLightControlDelayTime(int lightControlDelayTime) {
            this.lightControlDelayTime = lightControlDelayTime;
            return this;
        }

        public BoostSessionConfiguration.BoostSessionConfigurationBuilder setLightControlVoltage(int lightControlVoltage) {
            this.lightControlVoltage = lightControlVoltage;
            return this;
        }

        public BoostSessionConfiguration.BoostSessionConfigurationBuilder setLoadWorkingMode(int loadWorkingMode) {
            this.loadWorkingMode = loadWorkingMode;
            this.loadWorkingModeSet = true;
            return this;
        }

        public BoostSessionConfiguration.BoostSessionConfigurationBuilder setSystemVoltageMultiplier(int systemVoltageMultiplier) {
            this.systemVoltageMultiplier = systemVoltageMultiplier;
            this.systemVoltageMultiplierSet = true;
            return this;
        }

        public BoostSessionConfiguration.BoostSessionConfigurationBuilder setSystemVoltageType(int systemVoltageType) {
            this.systemVoltageType = systemVoltageType;
            this.systemVoltageTypeSet = true;
            return this;
        }

        /**
         * Prints the raw stored fields, not the resolved defaults, so an unset systemVoltageType
         * shows 0 here although build would use 12.
         */
        @Override
        public String toString() {
            return "BoostSessionConfiguration.BoostSessionConfigurationBuilder(batteryType$value=" + this.batteryType + ", systemVoltageType$value=" + this.systemVoltageType + ", systemVoltageMultiplier$value=" + this.systemVoltageMultiplier + ", controllerProfile$value=" + this.controllerProfile + ", controllerType$value=" + this.controllerType + ", alarmVoltage=" + this.alarmVoltage + ", lightControlDelayTime=" + this.lightControlDelayTime + ", lightControlVoltage=" + this.lightControlVoltage + ", loadWorkingMode$value=" + this.loadWorkingMode + ")";
        }

        /**
         * Package-private; outside code gets a builder from newBuilder or toBuilder.
         */
        BoostSessionConfigurationBuilder() {
        }
    }
}
