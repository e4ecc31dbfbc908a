/*
 * Immutable set of battery limits and charge voltages, built by Lombok's builder and read through
 * generated getters. fromConfig is the entry point: it reads a SessionConfig and hands its battery
 * type, capacity, controller profile, load-port cutoff and restore values and voltage multiplier
 * to fromParameters. That method copies type and capacity as given, negates the profile's
 * compensation inclination, and scales every voltage by the multiplier before building.
 */
package app.device.frame;

import app.peldevik.SessionConfig;

import app.braromex.PeldevikControllerProfile;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public final class BatteryAdvancedSettings {
    /**
     * Battery type and capacity are stored as passed in; BatteryCommandEncoder divides capacity by
     * 1000 when it encodes these settings.
     */
    private final int batteryType;
    private final int batteryCapacity;
    private final int temperatureCompensationCoefficient;
    private final int chargingLimitVoltage;
    private final int dischargingLimitVoltage;
    private final int overDisconnectVoltage;
    private final int overReconnectVoltage;
    private final int lowDisconnectVoltage;
    private final int lowReconnectVoltage;
    private final int equalizeChargingVoltage;
    private final int boostReconnectChargingVoltage;
    private final int boostChargingVoltage;
    private final int floatChargingVoltage;
    private final int underWarningReconnectVoltage;
    private final int underWarningVoltage;

    /**
     * Package-private, so outside this package instances come only from the generated builder or
     * from fromConfig.
     */
    @Builder
    BatteryAdvancedSettings(int batteryType, int batteryCapacity, int temperatureCompensationCoefficient,
                            int chargingLimitVoltage, int dischargingLimitVoltage, int overDisconnectVoltage,
                            int overReconnectVoltage, int lowDisconnectVoltage, int lowReconnectVoltage,
                            int equalizeChargingVoltage, int boostReconnectChargingVoltage, int boostChargingVoltage,
                            int floatChargingVoltage, int underWarningReconnectVoltage, int underWarningVoltage) {
        this.batteryType = batteryType;
        this.batteryCapacity = batteryCapacity;
        this.temperatureCompensationCoefficient = temperatureCompensationCoefficient;
        this.chargingLimitVoltage = chargingLimitVoltage;
        this.dischargingLimitVoltage = dischargingLimitVoltage;
        this.overDisconnectVoltage = overDisconnectVoltage;
        this.overReconnectVoltage = overReconnectVoltage;
        this.lowDisconnectVoltage = lowDisconnectVoltage;
        this.lowReconnectVoltage = lowReconnectVoltage;
        this.equalizeChargingVoltage = equalizeChargingVoltage;
        this.boostReconnectChargingVoltage = boostReconnectChargingVoltage;
        this.boostChargingVoltage = boostChargingVoltage;
        this.floatChargingVoltage = floatChargingVoltage;
        this.underWarningReconnectVoltage = underWarningReconnectVoltage;
        this.underWarningVoltage = underWarningVoltage;
    }

    /**
     * Each voltage field is a profile value or argument times multiplier, while batteryType,
     * batteryCapacity and the compensation coefficient are left unscaled; with multiplier 2, for
     * example, a profile float charge value of 13800 becomes 27600.
     */
    private static BatteryAdvancedSettings fromParameters(int type, int capacity, PeldevikControllerProfile profile, int lowDisconnect, int lowReconnect, int multiplier) {
        // Used only when the profile gives no equalize value, and it is scaled like the others, so
        // multiplier 2 yields 30000.
        int equalizeChargingVoltage = 15_000;
        if (profile.getEqualizeDesulphationVoltage() != null) {
            equalizeChargingVoltage = profile.getEqualizeDesulphationVoltage();
        }
        // Low disconnect and reconnect come from the load-port arguments rather than the profile,
        // and the charging and discharging limits come from the profile's maximum and minimum
        // compensation limits. The compensation coefficient is the profile inclination with its
        // sign flipped, so 3 becomes -3.
        return BatteryAdvancedSettings.builder()
                .batteryType(type)
                .batteryCapacity(capacity)
                .temperatureCompensationCoefficient(-profile.getChargeCompensationInclinationVoltage())
                .overDisconnectVoltage(profile.getOverVoltageCutOffVoltage() * multiplier)
                .overReconnectVoltage(profile.getOverVoltageCutOffChargeRestartVoltage() * multiplier)
                .underWarningVoltage(profile.getUnderVoltageWarningIndicatorOnVoltage() * multiplier)
                .underWarningReconnectVoltage(profile.getUnderVoltageWarningIndicatorResetVoltage() * multiplier)
                .equalizeChargingVoltage(equalizeChargingVoltage * multiplier)
                .boostChargingVoltage(profile.getBoostChargeVoltage() * multiplier)
                .floatChargingVoltage(profile.getFloatChargeVoltage() * multiplier)
                .boostReconnectChargingVoltage(profile.getBoostChargeRestartVoltage() * multiplier)
                .lowDisconnectVoltage(lowDisconnect * multiplier)
                .lowReconnectVoltage(lowReconnect * multiplier)
                .chargingLimitVoltage(profile.getMaxLimitChargeCompensationVoltage() * multiplier)
                .dischargingLimitVoltage(profile.getMinLimitChargeCompensationVoltage() * multiplier)
                .build();
    }

    /**
     * Passes the config values in the order fromParameters expects; the returned controller
     * profile must be non-null, since fromParameters reads from it unconditionally.
     */
    public static BatteryAdvancedSettings fromConfig(SessionConfig config) {
        return fromParameters(
                config.getBatteryType(),
                config.getBatteryCapacity(),
                config.getControllerProfile(),
                config.getLoadPortCutoffVoltage(),
                config.getLoadPortRestoreVoltage(),
                config.getBatteryVoltageMultiplier()
        );
    }
}
