/*
 * Holds the settings for a session: battery type, voltage and multiplier, capacity, load-port
 * cutoff and restore voltages, load mode, timer on and off times, and a controller profile.
 * Instances come from SessionConfigBuilder, which records for every field except capacity whether
 * it was set; build() substitutes a value from SessionConfigurationDefaults for each field that
 * was not. toBuilder copies an instance back into a builder with every flag set, so build()
 * reproduces it. After construction, every field except the multiplier can be changed through
 * setters, and the profile can never be null.
 */
package app.peldevik;

import app.braromex.PeldevikControllerProfile;

import java.util.Objects;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

public final class SessionConfig {

    @Getter @Setter
    private int batteryType;
    @Getter @Setter
    private int batteryVoltage;
    /**
     * The multiplier is final and has no setter, so it is fixed once the constructor runs. To
     * change it, go through toBuilder, setBatteryVoltageMultiplier and build.
     */
    @Getter
    private final int batteryVoltageMultiplier;
    @Getter @Setter
    private int batteryCapacity;
    @Getter @Setter
    private int loadPortCutoffVoltage;

    @Getter @Setter
    private int loadPortRestoreVoltage;

    @Getter @Setter
    private int loadMode;

    @Getter @Setter
    private long timerOn;

    @Getter @Setter
    private long timerOff;

    @Getter @Setter @NonNull
    private PeldevikControllerProfile controllerProfile;

    /**
     * Each call returns a fresh builder with every flag false. Calling build() on it straight away
     * yields type 0, voltage 1, multiplier 1, capacity 0, cutoff and restore 0, load mode 0, both
     * timers 0 and the DEFAULT profile.
     */
    public static SessionConfigBuilder builder() {
        return new SessionConfigBuilder();
    }


    public static class SessionConfigBuilder {
        /**
         * A flag becomes true only in its setter and is never cleared, so any explicitly set value
         * is kept by build(), even 0. For example, setBatteryVoltage(0) builds with voltage 0, not
         * the default 1.
         */
        private boolean batteryTypeSet;
        private boolean batteryVoltageSet;
        private boolean batteryVoltageMultiplierSet;
        private boolean loadPortCutoffVoltageSet;
        private boolean loadPortRestoreVoltageSet;
        private boolean loadModeSet;
        private boolean timerOnSet;
        private boolean timerOffSet;
        private boolean controllerProfileSet;
        private int batteryType;
        private int batteryVoltage;
        private int batteryVoltageMultiplier;
        private int batteryCapacity;
        private int loadPortCutoffVoltage;
        private int loadPortRestoreVoltage;
        private int loadMode;
        private long timerOn;
        private long timerOff;
        private PeldevikControllerProfile controllerProfile;

        /**
         * The constructor is package-private, so outside this package builders come only from
         * builder() or toBuilder().
         */
        SessionConfigBuilder() {}

        /**
         * Battery capacity has no default value, so no "set" flag is tracked for it.
         */
        public SessionConfigBuilder setBatteryCapacity(int capacity) {
            // Without a flag, an unset capacity simply reaches build() as the field's initial 0.
            this.batteryCapacity = capacity;
            return this;
        }



        public SessionConfigBuilder setBatteryType(int batteryType) {
            this.batteryType = batteryType;
            batteryTypeSet = true;
            return this;
        }

        public SessionConfigBuilder setBatteryVoltage(int batteryVoltage) {
            this.batteryVoltage = batteryVoltage;
            batteryVoltageSet = true;
            return this;
        }

        public SessionConfigBuilder setBatteryVoltageMultiplier(int batteryVoltageMultiplier) {
            this.batteryVoltageMultiplier = batteryVoltageMultiplier;
            batteryVoltageMultiplierSet = true;
            return this;
        }

        public SessionConfigBuilder setControllerProfile(PeldevikControllerProfile controllerProfile) {
            // The null check runs before anything is stored, so the flag can never be true while
            // the field is null, and build() never passes a null profile from this path.
            Objects.requireNonNull(controllerProfile, "controllerProfile is marked non-null but is null");
            this.controllerProfile = controllerProfile;
            controllerProfileSet = true;
            return this;
        }

        public SessionConfigBuilder setLoadMode(int loadMode) {
            this.loadMode = loadMode;
            loadModeSet = true;
            return this;
        }

        public SessionConfigBuilder setLoadPortCutoffVoltage(int loadPortCutoffVoltage) {
            this.loadPortCutoffVoltage = loadPortCutoffVoltage;
            loadPortCutoffVoltageSet = true;
            return this;
        }

        public SessionConfigBuilder setLoadPortRestoreVoltage(int loadPortRestoreVoltage) {
            this.loadPortRestoreVoltage = loadPortRestoreVoltage;
            loadPortRestoreVoltageSet = true;
            return this;
        }

        public SessionConfigBuilder setTimerOff(long timerOff) {
            this.timerOff = timerOff;
            timerOffSet = true;
            return this;
        }

        public SessionConfigBuilder setTimerOn(long timerOn) {
            this.timerOn = timerOn;
            timerOnSet = true;
            return this;
        }

        public SessionConfig build() {
            // Each line takes the builder's value when its flag is set and the default otherwise.
            // For example, a builder given only setBatteryType(2) builds type 2, voltage 1 and
            // multiplier 1.
            int batteryType = (batteryTypeSet) ? this.batteryType : SessionConfigurationDefaults.defaultBatteryType();
            int batteryVoltage = (this.batteryVoltageSet) ? this.batteryVoltage : SessionConfigurationDefaults.defaultBatteryVoltage();
            int batteryVoltageMultiplier = (this.batteryVoltageMultiplierSet) ? this.batteryVoltageMultiplier : SessionConfigurationDefaults.defaultBatteryVoltageMultiplier();
            int loadPortCutoffVoltage = (this.loadPortCutoffVoltageSet) ? this.loadPortCutoffVoltage : SessionConfigurationDefaults.defaultLoadPortCutoffVoltage();
            int loadPortRestoreVoltage = (this.loadPortRestoreVoltageSet) ? this.loadPortRestoreVoltage : SessionConfigurationDefaults.defaultLoadPortRestoreVoltage();
            int loadMode = (this.loadModeSet) ? this.loadMode : SessionConfigurationDefaults.defaultLoadMode();
            // When left unset, both timers fall back to 0.
            long timerOn = (this.timerOnSet) ? this.timerOn : SessionConfigurationDefaults.defaultTimerOff();
            long timerOff = (this.timerOffSet) ? this.timerOff : SessionConfigurationDefaults.defaultTimerOn();
            PeldevikControllerProfile controllerProfile = (this.controllerProfileSet) ? this.controllerProfile : SessionConfigurationDefaults.defaultControllerProfile();
            // Capacity is passed straight through with no fallback, and the constructor checks the
            // profile again.
            return new SessionConfig(batteryType, batteryVoltage, batteryVoltageMultiplier, batteryCapacity, loadPortCutoffVoltage, loadPortRestoreVoltage, loadMode, timerOn, timerOff, controllerProfile);
        }

        @Override
        public String toString() {
            // Prints the raw builder fields, not the values build() would resolve. An unset
            // battery voltage therefore prints 0, although build() would give 1.
            return "PeldevikSessionConfiguration.PeldevikSessionConfigurationBuilder(batteryType$value=" + batteryType
                    + ", batteryVoltage$value=" + batteryVoltage + ", batteryVoltageMultiplier$value=" + batteryVoltageMultiplier + ", batteryCapacity=" + batteryCapacity
                    + ", loadPortCutoffVoltage$value=" + loadPortCutoffVoltage + ", loadPortRestoreVoltage$value=" + loadPortRestoreVoltage + ", loadMode$value="
                    + loadMode + ", timerOn$value=" + timerOn + ", timerOff$value=" + timerOff + ", controllerProfile$value=" + controllerProfile + ")";
        }

    }

    /**
     * The arguments are positional, and most are int, so swapping two of them, such as cutoff and
     * restore voltage, in build() compiles without error. Keep the order in build() matching this
     * signature.
     */
    SessionConfig(
            int batteryType,
            int batteryVoltage,
            int batteryVoltageMultiplier,
            int batteryCapacity,
            int loadPortCutoffVoltage,
            int loadPortRestoreVoltage,
            int loadMode,
            long timerOn,
            long timerOff,
            PeldevikControllerProfile controllerProfile
    ) {
        // The profile is checked before any field is assigned, so a null profile throws
        // NullPointerException and no instance is produced.
        Objects.requireNonNull(controllerProfile, "controllerProfile is marked non-null but is null");
        this.batteryType = batteryType;
        this.batteryVoltage = batteryVoltage;
        this.batteryVoltageMultiplier = batteryVoltageMultiplier;
        this.batteryCapacity = batteryCapacity;
        this.loadPortCutoffVoltage = loadPortCutoffVoltage;
        this.loadPortRestoreVoltage = loadPortRestoreVoltage;
        this.loadMode = loadMode;
        this.timerOn = timerOn;
        this.timerOff = timerOff;
        this.controllerProfile = controllerProfile;
    }

    /**
     * Calls every setter, so every flag in the returned builder is true and defaults are never
     * reapplied. build() then reproduces this config exactly, and changing one field on the
     * builder leaves the rest as copied.
     */
    public SessionConfigBuilder toBuilder() {
        return (new SessionConfig.SessionConfigBuilder())
                .setBatteryType(this.batteryType)
                .setBatteryVoltage(this.batteryVoltage)
                .setBatteryVoltageMultiplier(this.batteryVoltageMultiplier)
                .setBatteryCapacity(this.batteryCapacity)
                .setLoadPortCutoffVoltage(this.loadPortCutoffVoltage)
                .setLoadPortRestoreVoltage(this.loadPortRestoreVoltage)
                .setLoadMode(this.loadMode)
                .setTimerOn(this.timerOn)
                .setTimerOff(this.timerOff)
                .setControllerProfile(this.controllerProfile);
    }

    /**
     * Battery voltage and multiplier default to 1, the profile to
     * PeldevikControllerProfile.DEFAULT, and everything else to 0.
     */
    private static final class SessionConfigurationDefaults {

        static int defaultBatteryType() {
            return 0;
        }

        static int defaultBatteryVoltage() {
            return 1;
        }

        static int defaultBatteryVoltageMultiplier() {
            return 1;
        }

        static int defaultLoadPortCutoffVoltage() {
            return 0;
        }

        static int defaultLoadPortRestoreVoltage() {
            return 0;
        }

        static int defaultLoadMode() {
            return 0;
        }

        static long defaultTimerOn() {
            return 0;
        }

        static long defaultTimerOff() {
            return 0;
        }

        /**
         * Returns the shared DEFAULT reference, so every config built without a profile refers to
         * that same object.
         */
        static PeldevikControllerProfile defaultControllerProfile() {
            return PeldevikControllerProfile.DEFAULT;
        }
    }
}
