/*
 * Holds the Boost controller's sixteen settings registers as named fields and converts them in
 * both directions. Instances come only from Builder: each of its setters fills one index of a
 * sixteen-entry array, and build passes that array to the private constructor. fromConfiguration
 * drives those setters from a BoostSessionConfiguration and its controller profile. toRegisters
 * gives BoostCommands.getWriteCommand the values to send, in index order.
 */
package app.protocol;

import app.boost.BoostSessionConfiguration;
import app.braromex.PeldevikControllerProfile;
import app.reflect.Temperature;

import lombok.Getter;

/**
 * The Boost controller's settings block: sixteen registers from 0x0202, in the order the builder
 * names them. Voltages (registers 3 to 9) are sent in tens of millivolts and kept in millivolts.
 */
@Getter
public final class Measurements {
    private final int systemVoltage;
    private final int batteryType;
    private final int overVoltageCutOffVoltage;
    private final int equalizingChargeVoltage;
    private final int boostChargeVoltage;
    private final int overVoltageCutOffChargeRestartVoltage;
    private final int underVoltageWarningIndicatorResetVoltage;
    private final int boostEqualizingChargeInterval;
    private final int slimEqualizingChargeInterval;
    private final int systemVoltageType;
    private final int alarmVoltage;
    private final int lightControlDelayTime;
    private final int lightControlVoltage;
    private final int lithiumMinimumTempChargeCutOffVoltage;
    private final int chargeCompensationInclinationVoltage;
    private final int boostDurationTime;

    /**
     * Copies indices 0 to 15 into the fields in declaration order, with no scaling, so each field
     * holds exactly what the builder was given. Only build calls this, always with a sixteen-entry
     * array.
     */
    private Measurements(int[] registers) {
        systemVoltage = registers[0];
        batteryType = registers[1];
        overVoltageCutOffVoltage = registers[2];
        equalizingChargeVoltage = registers[3];
        boostChargeVoltage = registers[4];
        overVoltageCutOffChargeRestartVoltage = registers[5];
        underVoltageWarningIndicatorResetVoltage = registers[6];
        boostEqualizingChargeInterval = registers[7];
        slimEqualizingChargeInterval = registers[8];
        systemVoltageType = registers[9];
        alarmVoltage = registers[10];
        lightControlDelayTime = registers[11];
        lightControlVoltage = registers[12];
        lithiumMinimumTempChargeCutOffVoltage = registers[13];
        chargeCompensationInclinationVoltage = registers[14];
        boostDurationTime = registers[15];
    }

    /**
     * The register values to write, voltages back in tens of millivolts.
     */
    int[] toRegisters() {
        // Indices 2 to 8, including the two interval fields, are divided by 100 with integer
        // division, so any remainder is dropped: 14450 becomes 144. Every other index passes
        // unchanged.
        return new int[] {systemVoltage, batteryType, overVoltageCutOffVoltage / 100, equalizingChargeVoltage / 100,
                boostChargeVoltage / 100, overVoltageCutOffChargeRestartVoltage / 100,
                underVoltageWarningIndicatorResetVoltage / 100, boostEqualizingChargeInterval / 100,
                slimEqualizingChargeInterval / 100, systemVoltageType, alarmVoltage, lightControlDelayTime,
                lightControlVoltage, lithiumMinimumTempChargeCutOffVoltage, chargeCompensationInclinationVoltage,
                boostDurationTime};
    }

    /**
     * The block that writes the configuration: the reverse of how a read fills it. The last
     * register holds the boost duration for controller type 1 and the compensation limit otherwise.
     */
    public static Measurements fromConfiguration(BoostSessionConfiguration configuration) {
        // The profile is dereferenced on the next lines, so a configuration without one throws a
        // NullPointerException here.
        PeldevikControllerProfile profile = configuration.getControllerProfile();
        // A boxed value that can be null; passing null straight to iout would throw on unboxing,
        // so the chain below sends 0 instead.
        Integer equalizing = profile.getEqualizeDesulphationVoltage();
        // Only the lithium profiles have a minimum charge temperature; the others send 0.
        Temperature minimumChargeTemperature = profile.getLithiumMinimumTempChargeCutOffVoltage();
        // The setters run in index order, 0 to 15. dt2 takes the minimum charge temperature in
        // Celsius, rounded and then negated: -10.4 rounds to -10 and is sent as 10, and a positive
        // temperature gives a negative register value. status2 checks the controller type: type 1
        // sends the boost duration, and any other type sends the profile's maximum charge
        // compensation limit.
        return builder()
                .vin1(configuration.getSystemVoltageMultiplier())
                .vin2(configuration.getBatteryType())
                .iin1(profile.getOverVoltageCutOffVoltage())
                .iout(equalizing == null ? 0 : equalizing)
                .iin2(profile.getBoostChargeVoltage())
                .p1(profile.getOverVoltageCutOffChargeRestartVoltage())
                .p2(profile.getUnderVoltageWarningIndicatorResetVoltage())
                .p3(profile.getBoostEqualizingChargeInterval())
                .pout(profile.getSlimEqualizingChargeInterval())
                .fac(configuration.getSystemVoltageType())
                .dacBoost(configuration.getAlarmVoltage())
                .vout(configuration.getLightControlDelayTime())
                .dt1(configuration.getLightControlVoltage())
                .dt2(minimumChargeTemperature == null ? 0 : -Math.round(minimumChargeTemperature.toCelsius()))
                .status1(profile.getChargeCompensationInclinationVoltage())
                .status2(configuration.getControllerType() == 1 ? profile.getBoostDurationTime()
                        : profile.getMaxLimitChargeCompensationVoltage())
                .build();
    }

    /**
     * Each call returns a new builder with all sixteen registers at 0, so any setter that is never
     * called leaves its register at 0.
     */
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final int[] registers = new int[16];

        /**
         * Overwrites the entry, so calling the same setter twice keeps the last value.
         */
        private Builder set(int index, int value) {
            registers[index] = value;
            return this;
        }

        /**
         * Index 0, the systemVoltage field; fromConfiguration fills it with the system voltage
         * multiplier.
         */
        public Builder vin1(int value) {
            return set(0, value);
        }

        public Builder vin2(int value) {
            return set(1, value);
        }

        public Builder iin1(int value) {
            return set(2, value);
        }

        /**
         * Index 3, equalizingChargeVoltage, the first value that toRegisters divides by 100.
         */
        public Builder iout(int value) {
            return set(3, value);
        }

        public Builder iin2(int value) {
            return set(4, value);
        }

        public Builder p1(int value) {
            return set(5, value);
        }

        public Builder p2(int value) {
            return set(6, value);
        }

        public Builder p3(int value) {
            return set(7, value);
        }

        /**
         * Index 8, slimEqualizingChargeInterval, the last value that toRegisters divides by 100.
         */
        public Builder pout(int value) {
            return set(8, value);
        }

        public Builder fac(int value) {
            return set(9, value);
        }

        public Builder dacBoost(int value) {
            return set(10, value);
        }

        public Builder vout(int value) {
            return set(11, value);
        }

        public Builder dt1(int value) {
            return set(12, value);
        }

        /**
         * Index 13, lithiumMinimumTempChargeCutOffVoltage, which fromConfiguration fills with the
         * negated Celsius temperature, or 0.
         */
        public Builder dt2(int value) {
            return set(13, value);
        }

        public Builder status1(int value) {
            return set(14, value);
        }

        /**
         * Index 15, boostDurationTime, which holds either the boost duration or the compensation
         * limit, depending on the controller type.
         */
        public Builder status2(int value) {
            return set(15, value);
        }

        /**
         * The constructor copies each entry into its own field, so using the builder again never
         * changes an instance already built.
         */
        public Measurements build() {
            return new Measurements(registers.clone());
        }
    }
}
