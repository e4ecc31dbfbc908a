/*
 * Holds one immutable set of charge-controller voltage, duration and interval values, created only
 * through PeldevikControllerProfileBuilder via newBuilder or toBuilder. roundedCopy goes through
 * toBuilder, truncates up to six voltage fields to whole hundreds and builds a new profile.
 * hasSameSettingsForMode runs both sides through roundedCopy before comparing, while
 * hasSameSettings compares raw values. Unset builder fields take Java's zero or null, except
 * uniqueId, name and the lithium cut-off, which come from the static default helpers. DEFAULT is
 * built once at class initialisation without a uniqueId or name.
 */
package app.braromex;

import app.reflect.Temperature;

import java.util.Objects;

@SuppressWarnings({"UnnecessaryDefault"})
public final class PeldevikControllerProfile {

    // Never null: the constructor and setUniqueId reject null, and build falls back to
    // defaultUniqueId; isSupported matches this value against ProfileIds.
    private final String uniqueId;
    private final String name;
    // The three charge compensation values are stored as given and are read by neither comparison
    // method nor by roundedCopy.
    private final int chargeCompensationInclinationVoltage;
    private final int maxLimitChargeCompensationVoltage;
    private final int minLimitChargeCompensationVoltage;
    // May be null: the builder default from defaultLithiumCutOff is null, and DEFAULT sets null
    // explicitly; neither comparison looks at it.
    private final Temperature lithiumMinimumTempChargeCutOffVoltage;
    // Compared by hasSameSettings but not by hasSameSettingsForMode, and never rounded.
    private final int overVoltageCutOffVoltage;
    private final int overVoltageCutOffChargeRestartVoltage;
    // Both under-voltage indicator values are truncated to whole hundreds by roundedCopy and
    // compared by both checks.
    private final int underVoltageWarningIndicatorResetVoltage;
    private final int underVoltageWarningIndicatorOnVoltage;
    // Neither low-voltage field is rounded or compared by either settings check.
    private final int lowVoltageReconnect;
    private final int lowVoltageDisconnect;
    // Nullable: roundedCopy keeps a null as null; hasSameSettings reads null as 15000, and
    // hasSameSettingsForMode reads it as the same profile's rounded boost charge voltage.
    private final Integer equalizeDesulphationVoltage;
    // Rounded by roundedCopy, and also the fallback for a missing desulphation voltage in
    // hasSameSettingsForMode.
    private final int boostChargeVoltage;
    private final int floatChargeVoltage;
    private final int boostChargeRestartVoltage;
    // Nullable; both comparisons read null as 0, so a null duration and an explicit 0 match.
    private final Integer equalizeDuration;
    // Compared exactly by both checks; roundedCopy does not round it.
    private final int boostDurationTime;
    // Only hasSameSettingsForMode compares these intervals: the boost one in mode 0, the slim one
    // in mode 1.
    private final int boostEqualizingChargeInterval;
    private final int slimEqualizingChargeInterval;

    // Reached only from the builder's build; rejects a null uniqueId or name with
    // NullPointerException and stores every other argument unchanged, nulls included.
    private PeldevikControllerProfile(
            String uniqueId,
            String name,
            int chargeCompensationInclinationVoltage,
            int maxLimitChargeCompensationVoltage,
            int minLimitChargeCompensationVoltage,
            Temperature lithiumMinimumTempChargeCutOffVoltage,
            int overVoltageCutOffVoltage,
            int overVoltageCutOffChargeRestartVoltage,
            int underVoltageWarningIndicatorResetVoltage,
            int underVoltageWarningIndicatorOnVoltage,
            int lowVoltageReconnect,
            int lowVoltageDisconnect,
            Integer equalizeDesulphationVoltage,
            int boostChargeVoltage,
            int floatChargeVoltage,
            int boostChargeRestartVoltage,
            Integer equalizeDuration,
            int boostDurationTime,
            int boostEqualizingChargeInterval,
            int slimEqualizingChargeInterval) {
        if (uniqueId == null) {
            throw new NullPointerException("uniqueId is marked non-null but is null");
        }
        if (name == null) {
            throw new NullPointerException("name is marked non-null but is null");
        }
        this.uniqueId = uniqueId;
        this.name = name;
        this.chargeCompensationInclinationVoltage = chargeCompensationInclinationVoltage;
        this.maxLimitChargeCompensationVoltage = maxLimitChargeCompensationVoltage;
        this.minLimitChargeCompensationVoltage = minLimitChargeCompensationVoltage;
        this.lithiumMinimumTempChargeCutOffVoltage = lithiumMinimumTempChargeCutOffVoltage;
        this.overVoltageCutOffVoltage = overVoltageCutOffVoltage;
        this.overVoltageCutOffChargeRestartVoltage = overVoltageCutOffChargeRestartVoltage;
        this.underVoltageWarningIndicatorResetVoltage = underVoltageWarningIndicatorResetVoltage;
        this.underVoltageWarningIndicatorOnVoltage = underVoltageWarningIndicatorOnVoltage;
        this.lowVoltageReconnect = lowVoltageReconnect;
        this.lowVoltageDisconnect = lowVoltageDisconnect;
        this.equalizeDesulphationVoltage = equalizeDesulphationVoltage;
        this.boostChargeVoltage = boostChargeVoltage;
        this.floatChargeVoltage = floatChargeVoltage;
        this.boostChargeRestartVoltage = boostChargeRestartVoltage;
        this.equalizeDuration = equalizeDuration;
        this.boostDurationTime = boostDurationTime;
        this.boostEqualizingChargeInterval = boostEqualizingChargeInterval;
        this.slimEqualizingChargeInterval = slimEqualizingChargeInterval;
    }

    // toBuilder carries every field over, then up to six voltages are replaced by roundToHundreds
    // of their values; for example, a boost charge voltage of 14650 becomes 14600. Fields not
    // listed here, such as the over-voltage and low-voltage values, stay exact. A null profile
    // throws NullPointerException at toBuilder.
    public static PeldevikControllerProfile roundedCopy(PeldevikControllerProfile profile) {
        PeldevikControllerProfileBuilder builder = profile.toBuilder();
        // Skipped when null, because unboxing null for roundToHundreds would throw
        // NullPointerException; the copy keeps the null.
        if (profile.getEqualizeDesulphationVoltage() != null) {
            builder.setEqualizeDesulphationVoltage(roundToHundreds(profile.getEqualizeDesulphationVoltage()));
        }
        // These five are primitive ints and are always rounded; each setter touches a different
        // field, so their order doesn't matter.
        builder.setUnderVoltageWarningIndicatorResetVoltage(roundToHundreds(profile.getUnderVoltageWarningIndicatorResetVoltage()));
        builder.setUnderVoltageWarningIndicatorOnVoltage(roundToHundreds(profile.getUnderVoltageWarningIndicatorOnVoltage()));
        builder.setBoostChargeVoltage(roundToHundreds(profile.getBoostChargeVoltage()));
        builder.setFloatChargeVoltage(roundToHundreds(profile.getFloatChargeVoltage()));
        builder.setBoostChargeRestartVoltage(roundToHundreds(profile.getBoostChargeRestartVoltage()));
        // build reuses the copied uniqueId and name, so the copy keeps the original's identity and
        // its isSupported result.
        return builder.build();
    }

    private static Temperature noLithiumCutOff() {
        return null;
    }

    private static String emptyName() {
        return "";
    }

    private static String dummyUniqueId() {
        return "dummy";
    }

    // Integer division truncates toward zero, so 14699 gives 14600 and -150 gives -100; values are
    // never rounded up.
    private static int roundToHundreds(int value) {
        return (value / 100) * 100;
    }

    // Compares ten charge values after mapping nulls: a missing equalize duration counts as 0 and
    // a missing desulphation voltage as 15000, so null and 15000 compare equal. Values are
    // compared exactly, without rounding, and name, uniqueId, intervals, charge compensation,
    // lithium cut-off and low-voltage fields are ignored. Returns false for a null profile.
    @SuppressWarnings("unused")
    public boolean hasSameSettings(PeldevikControllerProfile other) {
        if (other == null) {
            return false;
        }
        // The null checks guard the unboxing, so a null duration on either side never throws here.
        int thisEqualizeDuration = getEqualizeDuration() != null ? getEqualizeDuration() : 0;
        int otherEqualizeDuration = other.getEqualizeDuration() != null ? other.getEqualizeDuration() : 0;
        int defaultEqualizationVoltage = 15000;
        int thisEqualizeDesulphationVoltage = getEqualizeDesulphationVoltage() != null ? getEqualizeDesulphationVoltage() : defaultEqualizationVoltage;
        int otherEqualizeDesulphationVoltage = other.getEqualizeDesulphationVoltage() != null ? other.getEqualizeDesulphationVoltage() : defaultEqualizationVoltage;
        // Example: against DEFAULT (14800), a profile whose desulphation voltage is null is read
        // as 15000 and fails on this first term.
        return thisEqualizeDesulphationVoltage == otherEqualizeDesulphationVoltage
                && getOverVoltageCutOffVoltage() == other.getOverVoltageCutOffVoltage()
                && getOverVoltageCutOffChargeRestartVoltage() == other.getOverVoltageCutOffChargeRestartVoltage()
                && getUnderVoltageWarningIndicatorResetVoltage() == other.getUnderVoltageWarningIndicatorResetVoltage()
                && getUnderVoltageWarningIndicatorOnVoltage() == other.getUnderVoltageWarningIndicatorOnVoltage()
                && getBoostChargeVoltage() == other.getBoostChargeVoltage()
                && getFloatChargeVoltage() == other.getFloatChargeVoltage()
                && getBoostChargeRestartVoltage() == other.getBoostChargeRestartVoltage()
                && thisEqualizeDuration == otherEqualizeDuration
                && getBoostDurationTime() == other.getBoostDurationTime();
    }

    // Compares rounded copies, so values that differ only below the hundreds match: 14650 and
    // 14699 both become 14600. Mode 0 adds the boost equalizing interval and mode 1 the slim one.
    // Any other mode returns false even when every shared value matches, and a null profile also
    // returns false.
    public boolean hasSameSettingsForMode(PeldevikControllerProfile that, int mode) {
        if (that == null) {
            return false;
        }
        // Neither original is changed; the parameter that is reassigned to its own rounded copy,
        // so everything below compares rounded values only.
        PeldevikControllerProfile thisProfile = PeldevikControllerProfile.roundedCopy(this);
        that = PeldevikControllerProfile.roundedCopy(that);
        int thisEqualizeDuration = thisProfile.getEqualizeDuration() != null ? thisProfile.getEqualizeDuration() : 0;
        int thatEqualizeDuration = that.getEqualizeDuration() != null ? that.getEqualizeDuration() : 0;
        // A missing desulphation voltage falls back to the same profile's rounded boost charge
        // voltage. So a null on one side with boost 14600 matches a desulphation voltage of 14600
        // on the other side.
        int thisEqualizeDesulphationVoltage = thisProfile.getEqualizeDesulphationVoltage() != null ? thisProfile.getEqualizeDesulphationVoltage() : thisProfile.getBoostChargeVoltage();
        int thatEqualizeDesulphationVoltage = that.getEqualizeDesulphationVoltage() != null ? that.getEqualizeDesulphationVoltage() : that.getBoostChargeVoltage();
        // Unlike hasSameSettings, this check leaves out the over-voltage cut-off pair.
        boolean hasSameSettings = thisEqualizeDesulphationVoltage == thatEqualizeDesulphationVoltage
                && thisProfile.getUnderVoltageWarningIndicatorResetVoltage() == that.getUnderVoltageWarningIndicatorResetVoltage()
                && thisProfile.getUnderVoltageWarningIndicatorOnVoltage() == that.getUnderVoltageWarningIndicatorOnVoltage()
                && thisProfile.getBoostChargeVoltage() == that.getBoostChargeVoltage()
                && thisEqualizeDuration == thatEqualizeDuration
                && thisProfile.getBoostDurationTime() == that.getBoostDurationTime()
                && thisProfile.getFloatChargeVoltage() == that.getFloatChargeVoltage()
                && thisProfile.getBoostChargeRestartVoltage() == that.getBoostChargeRestartVoltage();

        // Objects.equals on the autoboxed ints gives the same result as plain equality here.
        switch (mode) {
            case 0:
                return hasSameSettings && Objects.equals(thisProfile.getBoostEqualizingChargeInterval(), that.getBoostEqualizingChargeInterval());
            case 1:
                return hasSameSettings && Objects.equals(thisProfile.getSlimEqualizingChargeInterval(), that.getSlimEqualizingChargeInterval());
            // Modes other than 0 and 1, negative ones included, return false whatever
            // hasSameSettings holds.
            default:
                return false;
        }
    }

    public String getUniqueId() {
        return uniqueId;
    }

    /**
     * A built-in profile: its uniqueId is one of ProfileIds.SUPPORTED_PROFILE_IDS.
     */
    public boolean isSupported() {
        return ProfileIds.SUPPORTED_PROFILE_IDS.contains(uniqueId);
    }

    @SuppressWarnings("unused")
    public String getName() {
        return name;
    }

    @SuppressWarnings("unused")
    public int getChargeCompensationInclinationVoltage() {
        return chargeCompensationInclinationVoltage;
    }

    @SuppressWarnings("unused")
    public int getMaxLimitChargeCompensationVoltage() {
        return maxLimitChargeCompensationVoltage;
    }

    @SuppressWarnings("unused")
    public int getMinLimitChargeCompensationVoltage() {
        return minLimitChargeCompensationVoltage;
    }

    public Temperature getLithiumMinimumTempChargeCutOffVoltage() {
        return lithiumMinimumTempChargeCutOffVoltage;
    }

    @SuppressWarnings("unused")
    public int getOverVoltageCutOffVoltage() {
        return overVoltageCutOffVoltage;
    }

    @SuppressWarnings("unused")
    public int getOverVoltageCutOffChargeRestartVoltage() {
        return overVoltageCutOffChargeRestartVoltage;
    }

    @SuppressWarnings("unused")
    public int getUnderVoltageWarningIndicatorResetVoltage() {
        return underVoltageWarningIndicatorResetVoltage;
    }

    @SuppressWarnings("unused")
    public int getUnderVoltageWarningIndicatorOnVoltage() {
        return underVoltageWarningIndicatorOnVoltage;
    }

    public int getLowVoltageReconnect() {
        return lowVoltageReconnect;
    }

    public int getLowVoltageDisconnect() {
        return lowVoltageDisconnect;
    }

    public Integer getEqualizeDesulphationVoltage() {
        return equalizeDesulphationVoltage;
    }

    public int getBoostChargeVoltage() {
        return boostChargeVoltage;
    }

    public int getFloatChargeVoltage() {
        return floatChargeVoltage;
    }

    public int getBoostChargeRestartVoltage() {
        return boostChargeRestartVoltage;
    }

    public Integer getEqualizeDuration() {
        return equalizeDuration;
    }

    @SuppressWarnings("unused")
    public int getBoostDurationTime() {
        return boostDurationTime;
    }

    public int getBoostEqualizingChargeInterval() {
        return boostEqualizingChargeInterval;
    }

    public int getSlimEqualizingChargeInterval() {
        return slimEqualizingChargeInterval;
    }

    // Copies every field into a fresh builder. setUniqueId, setName and
    // setLithiumMinimumTempChargeCutOffVoltage also mark their values as set, so build keeps them
    // instead of applying defaults, even when the lithium cut-off is null.
    public PeldevikControllerProfile.PeldevikControllerProfileBuilder toBuilder() {
        return PeldevikControllerProfile.newBuilder()
                .setUniqueId(this.uniqueId)
                .setName(this.name)
                .setChargeCompensationInclinationVoltage(this.chargeCompensationInclinationVoltage)
                .setMaxLimitChargeCompensationVoltage(this.maxLimitChargeCompensationVoltage)
                .setMinLimitChargeCompensationVoltage(this.minLimitChargeCompensationVoltage)
                .setLithiumMinimumTempChargeCutOffVoltage(this.lithiumMinimumTempChargeCutOffVoltage)
                .setOverVoltageCutOffVoltage(this.overVoltageCutOffVoltage)
                .setOverVoltageCutOffChargeRestartVoltage(this.overVoltageCutOffChargeRestartVoltage)
                .setUnderVoltageWarningIndicatorResetVoltage(this.underVoltageWarningIndicatorResetVoltage)
                .setUnderVoltageWarningIndicatorOnVoltage(this.underVoltageWarningIndicatorOnVoltage)
                .setLowVoltageReconnect(this.lowVoltageReconnect)
                .setLowVoltageDisconnect(this.lowVoltageDisconnect)
                .setEqualizeDesulphationVoltage(this.equalizeDesulphationVoltage)
                .setBoostChargeVoltage(this.boostChargeVoltage)
                .setFloatChargeVoltage(this.floatChargeVoltage)
                .setBoostChargeRestartVoltage(this.boostChargeRestartVoltage)
                .setEqualizeDuration(this.equalizeDuration)
                .setBoostDurationTime(this.boostDurationTime)
                .setBoostEqualizingChargeInterval(this.boostEqualizingChargeInterval)
                .setSlimEqualizingChargeInterval(this.slimEqualizingChargeInterval);
    }

    @Override
    public String toString() {
        return "PeldevikControllerProfile(" +
                "iUniqueId=" + getUniqueId() +
                ", iName=" + getName() +
                ", iChargeCompensationInclinationVoltage=" + getChargeCompensationInclinationVoltage() +
                ", iMaxLimitChargeCompensationVoltage=" + getMaxLimitChargeCompensationVoltage() +
                ", iMinLimitChargeCompensationVoltage=" + getMinLimitChargeCompensationVoltage() +
                ", iLithiumMinimumTempChargeCutOffVoltage=" + getLithiumMinimumTempChargeCutOffVoltage() +
                ", iOverVoltageCutOffVoltage=" + getOverVoltageCutOffVoltage() +
                ", iOverVoltageCutOffChargeRestartVoltage=" + getOverVoltageCutOffChargeRestartVoltage() +
                ", iUnderVoltageWarningIndicatorResetVoltage=" + getUnderVoltageWarningIndicatorResetVoltage() +
                ", iUnderVoltageWarningIndicatorOnVoltage=" + getUnderVoltageWarningIndicatorOnVoltage() +
                ", iLowVoltageReconnect=" + getLowVoltageReconnect() +
                ", iLowVoltageDisconnect=" + getLowVoltageDisconnect() +
                ", iEqualizeDesulphationVoltage=" + getEqualizeDesulphationVoltage() +
                ", iBoostChargeVoltage=" + getBoostChargeVoltage() +
                ", iFloatChargeVoltage=" + getFloatChargeVoltage() +
                ", iBoostChargeRestartVoltage=" + getBoostChargeRestartVoltage() +
                ", iEqualizeDuration=" + getEqualizeDuration() +
                ", iBoostDurationTime=" + getBoostDurationTime() +
                ", iBoostEqualizingChargeInterval=" + getBoostEqualizingChargeInterval() +
                ", iSlimEqualizingChargeInterval=" + getSlimEqualizingChargeInterval() +
                ')';
    }

    // Built without setUniqueId or setName, so build fills them from defaultUniqueId and
    // defaultName; because dummy is not in ProfileIds, isSupported is false for DEFAULT.
    // roundedCopy leaves its voltages as they are, since each one is already a whole hundred.
    public static final PeldevikControllerProfile DEFAULT = PeldevikControllerProfile.newBuilder()
            .setChargeCompensationInclinationVoltage(0)

            .setMaxLimitChargeCompensationVoltage(15000)
            .setMinLimitChargeCompensationVoltage(10600)
            .setLithiumMinimumTempChargeCutOffVoltage(null)
            .setOverVoltageCutOffVoltage(16000)
            .setOverVoltageCutOffChargeRestartVoltage(15000)
            .setUnderVoltageWarningIndicatorResetVoltage(12200)
            .setUnderVoltageWarningIndicatorOnVoltage(12000)
            .setEqualizeDesulphationVoltage(14800)
            .setBoostChargeVoltage(14600)
            .setFloatChargeVoltage(13800)
            .setBoostChargeRestartVoltage(13200)

            .setEqualizeDuration(120)
            .setBoostDurationTime(120)
            .setLowVoltageReconnect(12600)
            .setLowVoltageDisconnect(11100)
            .setBoostEqualizingChargeInterval(30)
            .setSlimEqualizingChargeInterval(6)
            .build();

    // Package-private fallbacks that the builder's build reads for the three flagged fields when
    // their setters were never called.
    static Temperature defaultLithiumCutOff() {
        return noLithiumCutOff();
    }

    static String defaultName() {
        return emptyName();
    }

    static String defaultUniqueId() {
        return dummyUniqueId();
    }

    // Each call returns a new builder with every numeric field at zero, both nullable Integers
    // null and no set flags raised.
    public static PeldevikControllerProfileBuilder newBuilder() {
        @SuppressWarnings("all")
        PeldevikControllerProfileBuilder result_ = new PeldevikControllerProfileBuilder();
        return result_;
    }

    // Mutable builder: setters overwrite earlier values and return the builder for chaining. build
    // can be called repeatedly, each time making a new profile from the current fields.
    public static class PeldevikControllerProfileBuilder {
        /**
         * Only uniqueId, name and the lithium cut-off carry a set flag; build uses the flag, not
         * the value, to decide whether to apply the default.
         */
        private boolean uniqueIdSet;
        private String uniqueIdValue;
        private boolean nameSet;
        private String nameValue;
        private int chargeCompensationInclinationVoltage;
        private int maxLimitChargeCompensationVoltage;
        private int minLimitChargeCompensationVoltage;
        /**
         * The flag is raised even when null is passed, so an explicit null is kept; the default is
         * also null, so the result is the same either way.
         */
        private boolean lithiumMinimumTempChargeCutOffVoltageSet;
        private Temperature lithiumMinimumTempChargeCutOffVoltageValue;
        private int overVoltageCutOffVoltage;
        private int overVoltageCutOffChargeRestartVoltage;
        private int underVoltageWarningIndicatorResetVoltage;
        private int underVoltageWarningIndicatorOnVoltage;
        private int lowVoltageReconnect;
        private int lowVoltageDisconnect;
        private Integer equalizeDesulphationVoltage;
        private int boostChargeVoltage;
        private int floatChargeVoltage;
        private int boostChargeRestartVoltage;
        private Integer equalizeDuration;
        private int boostDurationTime;
        private int boostEqualizingChargeInterval;
        private int slimEqualizingChargeInterval;

        PeldevikControllerProfileBuilder() {
        }

        public PeldevikControllerProfileBuilder setBoostChargeRestartVoltage(int boostChargeRestartVoltage) {
            this.boostChargeRestartVoltage = boostChargeRestartVoltage;
            return this;
        }

        public PeldevikControllerProfileBuilder setBoostChargeVoltage(int boostChargeVoltage) {
            this.boostChargeVoltage = boostChargeVoltage;
            return this;
        }

        public PeldevikControllerProfileBuilder setBoostDurationTime(int boostDurationTime) {
            this.boostDurationTime = boostDurationTime;
            return this;
        }

        public PeldevikControllerProfileBuilder setBoostEqualizingChargeInterval(int boostEqualizingChargeInterval) {
            this.boostEqualizingChargeInterval = boostEqualizingChargeInterval;
            return this;
        }

        public PeldevikControllerProfile build() {
            // unique id, name and lithium cut-off fall back to their defaults when never set
            String uniqueId = !uniqueIdSet ? PeldevikControllerProfile.defaultUniqueId() : uniqueIdValue;
            String name = !nameSet ? PeldevikControllerProfile.defaultName() : nameValue;
            Temperature lithiumCutOff = !lithiumMinimumTempChargeCutOffVoltageSet
                    ? PeldevikControllerProfile.defaultLithiumCutOff()
                    : lithiumMinimumTempChargeCutOffVoltageValue;
            // The constructor's null checks can't fail for uniqueId and name here, because the
            // setters reject null and the defaults are non-null strings.
            return new PeldevikControllerProfile(uniqueId, name, chargeCompensationInclinationVoltage,
                    maxLimitChargeCompensationVoltage, minLimitChargeCompensationVoltage, lithiumCutOff,
                    overVoltageCutOffVoltage, overVoltageCutOffChargeRestartVoltage,
                    underVoltageWarningIndicatorResetVoltage, underVoltageWarningIndicatorOnVoltage,
                    lowVoltageReconnect, lowVoltageDisconnect, equalizeDesulphationVoltage, boostChargeVoltage,
                    floatChargeVoltage, boostChargeRestartVoltage, equalizeDuration, boostDurationTime,
                    boostEqualizingChargeInterval, slimEqualizingChargeInterval);
        }

        public PeldevikControllerProfileBuilder setChargeCompensationInclinationVoltage(int chargeCompensationInclinationVoltage) {
            this.chargeCompensationInclinationVoltage = chargeCompensationInclinationVoltage;
            return this;
        }

        /**
         * Accepts null, which clears an earlier value; this field has no default, so build passes
         * the null on.
         */
        public PeldevikControllerProfileBuilder setEqualizeDesulphationVoltage(Integer equalizeDesulphationVoltage) {
            this.equalizeDesulphationVoltage = equalizeDesulphationVoltage;
            return this;
        }

        public PeldevikControllerProfileBuilder setEqualizeDuration(Integer equalizeDuration) {
            this.equalizeDuration = equalizeDuration;
            return this;
        }

        public PeldevikControllerProfileBuilder setFloatChargeVoltage(int floatChargeVoltage) {
            this.floatChargeVoltage = floatChargeVoltage;
            return this;
        }

        public PeldevikControllerProfileBuilder setLithiumMinimumTempChargeCutOffVoltage(Temperature lithiumMinimumTempChargeCutOffVoltage) {
            this.lithiumMinimumTempChargeCutOffVoltageValue = lithiumMinimumTempChargeCutOffVoltage;
            lithiumMinimumTempChargeCutOffVoltageSet = true;
            return this;
        }

        public PeldevikControllerProfileBuilder setLowVoltageDisconnect(int lowVoltageDisconnect) {
            this.lowVoltageDisconnect = lowVoltageDisconnect;
            return this;
        }

        public PeldevikControllerProfileBuilder setLowVoltageReconnect(int lowVoltageReconnect) {
            this.lowVoltageReconnect = lowVoltageReconnect;
            return this;
        }

        public PeldevikControllerProfileBuilder setMaxLimitChargeCompensationVoltage(int maxLimitChargeCompensationVoltage) {
            this.maxLimitChargeCompensationVoltage = maxLimitChargeCompensationVoltage;
            return this;
        }

        public PeldevikControllerProfileBuilder setMinLimitChargeCompensationVoltage(int minLimitChargeCompensationVoltage) {
            this.minLimitChargeCompensationVoltage = minLimitChargeCompensationVoltage;
            return this;
        }

        /**
         * Rejects null up front with the constructor's message, so a bad name fails at the setter
         * rather than at build.
         */
        public PeldevikControllerProfileBuilder setName(String name) {
            if (name == null) {
                throw new NullPointerException("name is marked non-null but is null");
            }
            this.nameValue = name;
            nameSet = true;
            return this;
        }

        public PeldevikControllerProfileBuilder setOverVoltageCutOffChargeRestartVoltage(int overVoltageCutOffChargeRestartVoltage) {
            this.overVoltageCutOffChargeRestartVoltage = overVoltageCutOffChargeRestartVoltage;
            return this;
        }

        public PeldevikControllerProfileBuilder setOverVoltageCutOffVoltage(int overVoltageCutOffVoltage) {
            this.overVoltageCutOffVoltage = overVoltageCutOffVoltage;
            return this;
        }

        public PeldevikControllerProfileBuilder setSlimEqualizingChargeInterval(int slimEqualizingChargeInterval) {
            this.slimEqualizingChargeInterval = slimEqualizingChargeInterval;
            return this;
        }

        public PeldevikControllerProfileBuilder setUnderVoltageWarningIndicatorOnVoltage(int underVoltageWarningIndicatorOnVoltage) {
            this.underVoltageWarningIndicatorOnVoltage = underVoltageWarningIndicatorOnVoltage;
            return this;
        }

        public PeldevikControllerProfileBuilder setUnderVoltageWarningIndicatorResetVoltage(int underVoltageWarningIndicatorResetVoltage) {
            this.underVoltageWarningIndicatorResetVoltage = underVoltageWarningIndicatorResetVoltage;
            return this;
        }

        @Override
        public String toString() {
            // Prints the raw backing values, not those build would use: an unset uniqueId shows as
            // null here although build substitutes the default.
            return "PeldevikControllerProfile.PeldevikControllerProfileBuilder(uniqueId$value=" + uniqueIdValue
                    + ", name$value=" + nameValue
                    + ", chargeCompensationInclinationVoltage=" + chargeCompensationInclinationVoltage
                    + ", maxLimitChargeCompensationVoltage=" + maxLimitChargeCompensationVoltage
                    + ", minLimitChargeCompensationVoltage=" + minLimitChargeCompensationVoltage
                    + ", lithiumMinimumTempChargeCutOffVoltage$value=" + lithiumMinimumTempChargeCutOffVoltageValue
                    + ", overVoltageCutOffVoltage=" + overVoltageCutOffVoltage
                    + ", overVoltageCutOffChargeRestartVoltage=" + overVoltageCutOffChargeRestartVoltage
                    + ", underVoltageWarningIndicatorResetVoltage=" + underVoltageWarningIndicatorResetVoltage
                    + ", underVoltageWarningIndicatorOnVoltage=" + underVoltageWarningIndicatorOnVoltage
                    + ", lowVoltageReconnect=" + lowVoltageReconnect
                    + ", lowVoltageDisconnect=" + lowVoltageDisconnect
                    + ", equalizeDesulphationVoltage=" + equalizeDesulphationVoltage
                    + ", boostChargeVoltage=" + boostChargeVoltage
                    + ", floatChargeVoltage=" + floatChargeVoltage
                    + ", boostChargeRestartVoltage=" + boostChargeRestartVoltage
                    + ", equalizeDuration=" + equalizeDuration
                    + ", boostDurationTime=" + boostDurationTime
                    + ", boostEqualizingChargeInterval=" + boostEqualizingChargeInterval
                    + ", slimEqualizingChargeInterval=" + slimEqualizingChargeInterval + ")";
        }

        /**
         * Same null rule as setName; a successful call marks the id as set, so build does not
         * replace it with the default.
         */
        public PeldevikControllerProfileBuilder setUniqueId(String uniqueId) {
            if (uniqueId == null) {
                throw new NullPointerException("uniqueId is marked non-null but is null");
            }
            this.uniqueIdValue = uniqueId;
            uniqueIdSet = true;
            return this;
        }
    }

}
