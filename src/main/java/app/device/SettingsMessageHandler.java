/*
 * Collects controller settings from two kinds of records into two configuration objects:
 * visitPeldevik updates a SessionConfig and visitExtended updates a BoostSessionConfiguration,
 * while the other visit methods ignore their records. Each of the two walks a fixed list of
 * attribute ids. It copies each present attribute either straight into the config or into a
 * builder of the config's controller profile, then derives a voltage multiplier and rebuilds the
 * config. visitPeldevik divides its voltages by that multiplier; visitExtended stores them as
 * received. Callers pass records through this visitor and read the results with getDeviceSettings
 * and getHubSettings.
 */
package app.device;

import app.boost.BleConstants;
import app.boost.BoostSessionConfiguration;
import app.device.attributes.ExtendedRecord;
import app.device.attributes.PeldevikAttributes;
import app.device.attributes.PirRecord;
import app.device.attributes.RecordVisitor;
import app.device.attributes.SmartBatAttributes;
import app.device.attributes.SmartLiAttributes;
import app.device.attributes.SwitcherAttributes;
import app.device.attributes.VoltmeterAttributes;
import app.peldevik.SessionConfig;
import switcher.annotations.ConfigKeys;
import attributeids.ExtendedAttributeIds;

/**
 * Saves settings from incoming messages of the controller and of the HE controller
 */
public class SettingsMessageHandler implements RecordVisitor {
    /**
     * Replaced by a rebuilt instance at the end of every visitPeldevik that completes; the setters
     * inside the loop act on the instance that is current at the time.
     */
    private SessionConfig deviceSettings;
    /**
     * Replaced by a rebuilt instance after each attribute id in visitExtended, not only once per
     * record.
     */
    private BoostSessionConfiguration hubSettings;

    /**
     * Both configs start from default builders, so the getters return objects even before any
     * record has been visited.
     */
    public SettingsMessageHandler () {
        this.deviceSettings = SessionConfig.builder().build();
        this.hubSettings = BoostSessionConfiguration.newBuilder().build();
    }

    /**
     * This method calculates the value of battery voltage multiplier
     *
     * @return 1 - 12v; 2 - 24v; 3 - 36v; 4 - 48v
     */
    private int resolveSpeedTier(final int localByte, final int req, final int batteryVoltageHeUnscaled) {
        // Called only from visitExtended with the system voltage type. 12, 24, 36 and 48 map
        // straight to 1 through 4, and 36 gives 3 without looking at the voltages. 255 derives the
        // tier from the two voltages and can return 0 when no tier fits; any other type throws
        // IllegalStateException.
        return switch (localByte) {
            case 12 -> 1;
            case 24 -> 2;
            case 36 -> 3;
            case 48 -> 4;
            case 255 -> resolveTierByPower(req, batteryVoltageHeUnscaled);
            default -> throw new IllegalStateException("Unexpected value: " + localByte);
        };
    }

    /**
     * This method calculates the value of battery voltage multiplier
     *
     * @return 1 - 12v; 2 - 24v; otherwise derived from the voltages
     */
    private int resolvePowerMode(final int batteryVoltageController, final int batteryVoltageHe,
                                 final int multiplier) {
        // Controller battery voltage 1 or 2 is used as the multiplier directly. For 0 it is
        // derived from the voltages (1 when no tier fits), and any other value throws.
        return switch (batteryVoltageController) {
            // Example: equalize voltage 20000 and warning-on voltage 12000. Tier 1 is skipped
            // because 20000 > 16000. Tier 2 fits because 20000 ≤ 32000, but 12000 < 20000 stops
            // the scan, so 0 comes back and Math.max turns it into 1.
            case 0 -> Math.max(1, resolveTierByPower(batteryVoltageHe, multiplier));
            case 1 -> 1;
            case 2 -> 2;
            default -> throw new IllegalStateException("Unexpected value: " + batteryVoltageController);
        };
    }

    private int resolveTierByPower(final int batteryVoltageHe, final int batteryVoltageHeUnscaled) {
        // Tiers are scanned from 1 to 4. A tier is skipped while the first voltage exceeds
        // i*16000. At the first tier it fits, the result is i only if the second voltage is at
        // least i*10000; otherwise the scan stops. Example: 30000 and 25000 skip tier 1, fit tier
        // 2, and 25000 ≥ 20000, so the result is 2. A first voltage above 64000 skips every tier.
        for (int i = 1; i <= 4; i++) {
            final int maxVoltage = i * 10000;
            final int midVolt = i * 16000;
            if (batteryVoltageHe > midVolt) {
                continue;
            }
            if (batteryVoltageHeUnscaled < maxVoltage) {
                break;
            }
            return i;
        }
        // resolvePowerMode takes a result of 0 as 1, so visitPeldevik keeps the voltages unscaled.
        return 0;
    }

    /**
     * Switcher, voltmeter, smart battery, smart lithium and PIR records carry no settings here, so
     * visiting them changes neither config.
     */
    @Override
    public void visitSwitcher(final SwitcherAttributes attributes) {

    }

    @Override
    public void visitVoltmeter(final VoltmeterAttributes attributes) {

    }

    /**
     * Checks if a message has data in the necessary attributes, calls the necessary setter
     *
     * @param attributes the message processed in the method
     */
    @Override
    public void visitPeldevik(final PeldevikAttributes attributes) {
        // Profile changes go into a builder started from the current profile, so profile fields
        // absent from this record keep their previous values. Battery type, capacity, load mode,
        // battery voltage, timers and load port voltages are set on deviceSettings at once.
        final var builder = deviceSettings.getControllerProfile().toBuilder();

        // ConfigKeys.VALUES fixes the order of the walk. An id it lists without a case falls to
        // default and is ignored, and an attribute whose id is not listed is never read.
        for (final int recordId : ConfigKeys.VALUES) {
            switch (recordId) {
                case 22 -> {
                    if (attributes.hasAttribute(recordId)) {
                        deviceSettings.setBatteryType(attributes.getInt(recordId));
                    }
                }
                case 23 -> {
                    if (attributes.hasAttribute(recordId)) {
                        deviceSettings.setBatteryCapacity(attributes.getInt(recordId));
                    }
                }
                case 24 -> {
                    if (attributes.hasAttribute(recordId)) {
                        deviceSettings.setLoadMode(attributes.getInt(recordId));
                    }
                }
                case 21 -> {
                    if (attributes.hasAttribute(recordId)) {
                        deviceSettings.setBatteryVoltage(attributes.getInt(recordId));
                    }
                }
                case 25 -> {
                    if (attributes.hasAttribute(recordId)) {
                        // The local time is stored as milliseconds since midnight, because
                        // nano-of-day is divided by 1,000,000; 06:30 gives 23,400,000.
                        deviceSettings.setTimerOn(attributes.getLocalTime(recordId).toNanoOfDay() / 1_000_000L);
                    }
                }
                case 26 -> {
                    if (attributes.hasAttribute(recordId)) {
                        deviceSettings.setTimerOff(attributes.getLocalTime(recordId).toNanoOfDay() / 1_000_000L);
                    }
                }
                case 27 -> {
                    if (attributes.hasAttribute(recordId)) {
                        deviceSettings.setLoadPortCutoffVoltage(attributes.getInt(recordId));
                    }
                }
                case 28 -> {
                    if (attributes.hasAttribute(recordId)) {
                        deviceSettings.setLoadPortRestoreVoltage(attributes.getInt(recordId));
                    }
                }
                case 29 -> {
                    if (attributes.hasAttribute(recordId)) {
                        // Read with getReadingValue rather than getInt, and not among the voltages
                        // divided by the multiplier at the end.
                        builder.setLithiumMinimumTempChargeCutOffVoltage(attributes.getReadingValue(recordId));
                    }
                }
                case 30 -> {
                    if (attributes.hasAttribute(recordId)) {
                        final var chargeCompensationInclinationVoltage = attributes.getInt(recordId);
                        // The compensation slope is stored negated, so a received 5 becomes -5
                        // while 0 stays 0. It is not divided by the multiplier afterwards.
                        builder.setChargeCompensationInclinationVoltage((chargeCompensationInclinationVoltage == 0 ? 0 : -chargeCompensationInclinationVoltage));
                    }
                }
                case 31 -> {
                    if (attributes.hasAttribute(recordId)) {
                        builder.setMaxLimitChargeCompensationVoltage(attributes.getInt(recordId));
                    }
                }
                case 32 -> {
                    if (attributes.hasAttribute(recordId)) {
                        builder.setMinLimitChargeCompensationVoltage(attributes.getInt(recordId));
                    }
                }
                case 33 -> {
                    if (attributes.hasAttribute(recordId)) {
                        builder.setOverVoltageCutOffChargeRestartVoltage(attributes.getInt(recordId));
                    }
                }
                case 34 -> {
                    if (attributes.hasAttribute(recordId)) {
                        builder.setOverVoltageCutOffVoltage(attributes.getInt(recordId));
                    }
                }
                case 35 -> {
                    if (attributes.hasAttribute(recordId)) {
                        builder.setUnderVoltageWarningIndicatorOnVoltage(attributes.getInt(recordId));
                    }
                }
                case 36 -> {
                    if (attributes.hasAttribute(recordId)) {
                        builder.setUnderVoltageWarningIndicatorResetVoltage(attributes.getInt(recordId));
                    }
                }
                case 37 -> {
                    if (attributes.hasAttribute(recordId)) {
                        // Read with getInteger. The profile's equalize voltage is the one voltage
                        // the final step checks for null: null is passed as 0 to the tier search
                        // and left null when scaling.
                        builder.setEqualizeDesulphationVoltage(attributes.getInteger(recordId));
                    }
                }
                case 38 -> {
                    if (attributes.hasAttribute(recordId)) {
                        builder.setBoostChargeVoltage(attributes.getInt(recordId));
                    }
                }
                case 39 -> {
                    if (attributes.hasAttribute(recordId)) {
                        builder.setFloatChargeVoltage(attributes.getInt(recordId));
                    }
                }
                case 40 -> {
                    if (attributes.hasAttribute(recordId)) {
                        builder.setBoostChargeRestartVoltage(attributes.getInt(recordId));
                    }
                }
                case 41 -> {
                    if (attributes.hasAttribute(recordId)) {
                        // A null timeout clears the equalize duration instead of failing. A value
                        // is truncated to whole minutes, so 90 seconds gives 1.
                        final var equalizeDuration = attributes.getTimeout(recordId);
                        final Integer equalizeDurationMinutes =
                                (equalizeDuration != null) ? (int) equalizeDuration.toMinutes() : null;
                        builder.setEqualizeDuration(equalizeDurationMinutes);
                    }
                }
                case 42 -> {
                    if (attributes.hasAttribute(recordId)) {
                        // The duration is truncated to whole minutes before the int cast, so 150
                        // seconds gives 2.
                        builder.setBoostDurationTime((int) attributes.getDuration(recordId).toMinutes());
                    }
                }
                default -> {
                    // ignore
                }
            }
        }

        // The voltage multiplier is updated once the set of attributes is parsed
        final var controllerProfile = builder.build();
        // The multiplier inputs come from the newly built profile, before any scaling. If the call
        // throws, the direct setter changes made in the loop stay on deviceSettings, but the
        // builder's profile changes are dropped.
        final var batteryVoltageMultiplier = resolvePowerMode(deviceSettings.getBatteryVoltage(),
                (controllerProfile.getEqualizeDesulphationVoltage() != null) ?
                        controllerProfile.getEqualizeDesulphationVoltage() : 0,
                controllerProfile.getUnderVoltageWarningIndicatorOnVoltage());
        // The multiplier is at least 1 here, so none of these divisions can divide by zero.
        // Integer division truncates: with multiplier 2, a boost voltage of 28801 is stored as
        // 14400.
        deviceSettings =  deviceSettings.toBuilder()
                .setBatteryVoltageMultiplier(batteryVoltageMultiplier)
                .setLoadPortCutoffVoltage(deviceSettings.getLoadPortCutoffVoltage() / batteryVoltageMultiplier)
                .setLoadPortRestoreVoltage(deviceSettings.getLoadPortRestoreVoltage() / batteryVoltageMultiplier)
                .setControllerProfile(controllerProfile.toBuilder()
                        .setOverVoltageCutOffVoltage(controllerProfile.getOverVoltageCutOffVoltage() /
                                batteryVoltageMultiplier)
                        .setOverVoltageCutOffChargeRestartVoltage(controllerProfile
                                .getOverVoltageCutOffChargeRestartVoltage() / batteryVoltageMultiplier)
                        .setUnderVoltageWarningIndicatorResetVoltage(controllerProfile
                                .getUnderVoltageWarningIndicatorResetVoltage() / batteryVoltageMultiplier)
                        .setUnderVoltageWarningIndicatorOnVoltage(controllerProfile
                                .getUnderVoltageWarningIndicatorOnVoltage() / batteryVoltageMultiplier)
                        .setBoostChargeVoltage(controllerProfile.getBoostChargeVoltage() / batteryVoltageMultiplier)
                        .setFloatChargeVoltage(controllerProfile.getFloatChargeVoltage() / batteryVoltageMultiplier)
                        .setBoostChargeRestartVoltage(controllerProfile.getBoostChargeRestartVoltage() /
                                batteryVoltageMultiplier)
                        .setLowVoltageReconnect(controllerProfile.getLowVoltageReconnect() / batteryVoltageMultiplier)
                        .setLowVoltageDisconnect(controllerProfile.getLowVoltageDisconnect() / batteryVoltageMultiplier)
                        .setEqualizeDesulphationVoltage((controllerProfile.getEqualizeDesulphationVoltage() != null) ?
                                controllerProfile.getEqualizeDesulphationVoltage() / batteryVoltageMultiplier : null)
                        .setMaxLimitChargeCompensationVoltage(controllerProfile.getMaxLimitChargeCompensationVoltage() /
                                batteryVoltageMultiplier)
                        .setMinLimitChargeCompensationVoltage(controllerProfile.getMinLimitChargeCompensationVoltage() /
                                batteryVoltageMultiplier)
                        .build())
                .build();
    }

    @Override
    public void visitSmartBat(final SmartBatAttributes attributes) {

    }

    @Override
    public void visitSmartLi(final SmartLiAttributes attributes) {

    }

    /**
     * Checks if a message has data in the necessary attributes, calls the necessary setter
     *
     * @param attribues the message processed in the method
     */
    @Override
    public void visitExtended(final ExtendedRecord attribues) {
        int detectedControllerType;

        // A single builder is shared by all iterations, so each rebuild below carries every
        // profile field set so far in this record.
        final var builder = hubSettings.getControllerProfile().toBuilder();

        // Battery type, system voltage type and controller type go directly onto hubSettings; the
        // remaining ids go to the profile builder.
        for (final var attributeId : ExtendedAttributeIds.ids) {
            switch (attributeId) {
                case 19 -> {
                    if (attribues.hasAttribute(attributeId)) {
                        hubSettings.setBatteryType(attribues.getInt(attributeId));
                    }
                }
                case 20 -> {
                    if (attribues.hasAttribute(attributeId)) {
                        hubSettings.setSystemVoltageType(attribues.getInt(attributeId));
                    }
                }
                case 21 -> {
                    if (attribues.hasAttribute(attributeId)) {
                        // An unrecognised part number throws IllegalArgumentException and ends the
                        // visit. Attributes handled earlier in this loop stay applied, because
                        // hubSettings is rebuilt after each one.
                        detectedControllerType = detectControllerType(attribues.getString(attributeId));
                        hubSettings.setControllerType(detectedControllerType);
                    }
                }
                case 9 -> {
                    if (attribues.hasAttribute(attributeId)) {
                        final var slopeData = attribues.getInt(attributeId);
                        // Stored negated, as in visitPeldevik.
                        builder.setChargeCompensationInclinationVoltage(slopeData == 0 ? 0 : -slopeData);
                    }
                }
                case 10 -> {
                    if (attribues.hasAttribute(attributeId)) {
                        builder.setUnderVoltageWarningIndicatorResetVoltage(attribues.getInt(attributeId));
                    }
                }
                case 11 -> {
                    if (attribues.hasAttribute(attributeId)) {
                        builder.setUnderVoltageWarningIndicatorOnVoltage(attribues.getInt(attributeId));
                    }
                }
                case 12 -> {
                    if (attribues.hasAttribute(attributeId)) {
                        builder.setEqualizeDesulphationVoltage(attribues.getInt(attributeId));
                    }
                }
                case 13 -> {
                    if (attribues.hasAttribute(attributeId)) {
                        builder.setBoostChargeVoltage(attribues.getInt(attributeId));
                    }
                }
                case 14 -> {
                    if (attribues.hasAttribute(attributeId)) {
                        builder.setFloatChargeVoltage(attribues.getInt(attributeId));
                    }
                }
                case 15 -> {
                    if (attribues.hasAttribute(attributeId)) {
                        builder.setBoostChargeRestartVoltage(attribues.getInt(attributeId));
                    }
                }
                case 16 -> {
                    if (attribues.hasAttribute(attributeId)) {
                        // Truncated to whole minutes, so 150 seconds gives an equalize duration of
                        // 2.
                        builder.setEqualizeDuration((int) attribues.getDuration(attributeId).toMinutes());
                    }
                }
                case 17 -> {
                    if (attribues.hasAttribute(attributeId)) {
                        builder.setBoostDurationTime((int) attribues.getDuration(attributeId).toMinutes());
                    }
                }
                case 18 -> {
                    if (attribues.hasAttribute(attributeId)) {
                        // One day count sets both the boost and the slim equalizing intervals.
                        final var everyDaysToEnableEqualization = attribues.getInt(attributeId);
                        builder.setBoostEqualizingChargeInterval(everyDaysToEnableEqualization);
                        builder.setSlimEqualizingChargeInterval(everyDaysToEnableEqualization);
                    }
                }
                default -> {
                    // ignore
                }
            }

            // The voltage multiplier is updated after every attribute of the set
            final var controllerProfile = builder.build();
            // Inside the loop, so the multiplier is recomputed after each attribute using the
            // system voltage type as set so far. An unsupported type throws even before id 20 is
            // reached. Voltages are copied back unscaled, unlike visitPeldevik.
            final var batteryVoltageMultiplier = resolveSpeedTier(hubSettings.getSystemVoltageType(),
                    controllerProfile.getEqualizeDesulphationVoltage(),
                    controllerProfile.getUnderVoltageWarningIndicatorOnVoltage());
            // The listed voltages are set back to their own values, so in effect this step only
            // updates the multiplier and attaches the builder's current profile.
            hubSettings = hubSettings.toBuilder()
                    .setSystemVoltageMultiplier(batteryVoltageMultiplier)
                    .setControllerProfile(controllerProfile.toBuilder()
                            .setUnderVoltageWarningIndicatorResetVoltage(controllerProfile
                                    .getUnderVoltageWarningIndicatorResetVoltage())
                            .setUnderVoltageWarningIndicatorOnVoltage(controllerProfile
                                    .getUnderVoltageWarningIndicatorOnVoltage())
                            .setEqualizeDesulphationVoltage(controllerProfile.getEqualizeDesulphationVoltage())
                            .setBoostChargeVoltage(controllerProfile.getBoostChargeVoltage())
                            .setFloatChargeVoltage(controllerProfile.getFloatChargeVoltage())
                            .setBoostChargeRestartVoltage(controllerProfile.getBoostChargeRestartVoltage())
                            .build())
                    .build();
        }
    }

    /**
     * Detect the HE controller type
     * @param hepartNumber HE controller part number
     * @return HE controller type
     */
    private static int detectControllerType(final String hepartNumber) {
        // The patterns are tried in order and must match the whole string. A match of the first
        // gives 0, otherwise a match of the second gives 1, and no match throws.
        if (BleConstants.m4820Pattern.matcher(hepartNumber).matches()) {
            return 0;
        } else if (BleConstants.m2420Pattern.matcher(hepartNumber).matches()) {
            return 1;
        }

        throw new IllegalArgumentException("Unknown HE controller model: " + hepartNumber);
    }

    @Override
    public void visitPir(PirRecord attributes) {

    }

    /**
     * Returns the current object. A later visitExtended replaces the field, so call this again to
     * see the new values.
     */
    public BoostSessionConfiguration getHubSettings() {
        return hubSettings;
    }

    /**
     * Returns the current object. A later visitPeldevik replaces the field, so call this again to
     * see the rebuilt values.
     */
    public SessionConfig getDeviceSettings() {
        return deviceSettings;
    }
}
