/*
 * Pairs a PeldevikDeviceEntity, which supplies label, display name and connection state, with
 * readings already turned into strings, a charge stage, a temperature level and an error list. All
 * eight values are required: the constructor and every builder setter throw NullPointerException
 * on null, so build succeeds only after each setter has run. needsAttention and getLabel delegate
 * to the wrapped entity, and accept routes a DeviceVisitor to visitPeldevikBoostEntity. The class
 * does not override equals or hashCode, so instances compare by identity.
 */
package app.fenvivio;

import app.battery.TemperatureLevel;
import app.braromex.ChargeStage;
import device.DeviceCategory;
import text.StringUtils;

import java.util.List;

import lombok.NonNull;

/**
 * Controller entity that wraps a PeldevikDeviceEntity for identity and connection state, and adds
 * formatted readings on top.
 */
public class PeldevikBoostEntity implements VisitableDevice {

    /**
     * Every method here that is not a plain getter reads this entity; the readings below take no
     * part in those results.
     */
    private final PeldevikDeviceEntity deviceEntity;

    private final String amperageFormatted;
    private final String batteryVoltageFormatted;
    private final String solarPaneVoltageFormatted;
    private final ChargeStage chargingState;
    private final String temperatureFormatted;
    private final TemperatureLevel temperatureLevel;
    /**
     * Raw List with no element type; the constructor only checks that it is not null, so an empty
     * list is accepted.
     */
    private final List errors;

    /**
     * Package-private, so code elsewhere must use builder(). Parameters are checked in order
     * before any field is set, and the first null one throws NullPointerException naming it.
     */
    PeldevikBoostEntity(@NonNull PeldevikDeviceEntity deviceEntity, @NonNull String amperageFormatted, @NonNull String batteryVoltageFormatted, @NonNull String solarPaneVoltageFormatted, @NonNull ChargeStage chargingState, @NonNull String temperatureFormatted, @NonNull TemperatureLevel temperatureLevel, @NonNull List errors) {
        if (deviceEntity == null)
            throw new NullPointerException("deviceEntity is marked non-null but is null");
        if (amperageFormatted == null)
            throw new NullPointerException("amperageFormatted is marked non-null but is null");
        if (batteryVoltageFormatted == null)
            throw new NullPointerException("batteryVoltageFormatted is marked non-null but is null");
        if (solarPaneVoltageFormatted == null)
            throw new NullPointerException("solarPaneVoltageFormatted is marked non-null but is null");
        if (chargingState == null)
            throw new NullPointerException("chargingState is marked non-null but is null");
        if (temperatureFormatted == null)
            throw new NullPointerException("temperatureFormatted is marked non-null but is null");
        if (temperatureLevel == null)
            throw new NullPointerException("temperatureLevel is marked non-null but is null");
        if (errors == null)
            throw new NullPointerException("errors is marked non-null but is null");
        this.deviceEntity = deviceEntity;
        this.amperageFormatted = amperageFormatted;
        this.batteryVoltageFormatted = batteryVoltageFormatted;
        this.solarPaneVoltageFormatted = solarPaneVoltageFormatted;
        this.chargingState = chargingState;
        this.temperatureFormatted = temperatureFormatted;
        this.temperatureLevel = temperatureLevel;
        this.errors = errors;
    }

    /**
     * Each call returns a new builder with every field unset.
     */
    public static PeldevikBoostEntityBuilder builder() {
        return new PeldevikBoostEntityBuilder();
    }

    /**
     * When the wrapped entity is a multiplexer, passes if either its hub status or its own status
     * is one NetworkStates accepts; otherwise only its own status counts. The readings held in
     * this class play no part.
     */
    @Override
    public boolean needsAttention() {
        if (deviceEntity.isMultiplexer())
            return NetworkStates.isEitherActive(deviceEntity.getHubConnectivityStatus(), deviceEntity.getConnectivityStatus());
        else
            return NetworkStates.isActive(deviceEntity.getConnectivityStatus());
    }

    @Override
    public String getLabel() {
        // The wrapped entity's unique id becomes this label, and through Device.getUniqueId it is
        // this entity's unique id as well.
        return deviceEntity.getUniqueId();
    }

    @Override
    public DeviceCategory getDeviceType() {
        // Fixed category, independent of the wrapped entity.
        return DeviceCategory.PeldevikController;
    }

    @Override
    public void accept(DeviceVisitor visitor) {
        // Double dispatch: this class chooses the visitor method, so callers holding a
        // VisitableDevice need no type checks.
        visitor.visitPeldevikBoostEntity(this);
    }

    public String getDisplayName() {
        // Prefers the friendly name and falls back to the plain name whenever
        // StringUtils.isNullOrEmpty reports the friendly name as null or empty.
        return StringUtils.isNullOrEmpty(deviceEntity.getFriendlyName()) ? deviceEntity.getName() : deviceEntity.getFriendlyName();
    }

    public String getAmperageFormatted() {
        return amperageFormatted;
    }

    public String getBatteryVoltageFormatted() {
        return batteryVoltageFormatted;
    }

    public ChargeStage getChargingState() {
        return chargingState;
    }

    public PeldevikDeviceEntity getDeviceEntity() {
        return deviceEntity;
    }

    /**
     * Returns the stored list itself, so changes made through it reach this entity.
     */
    public List getErrors() {
        return errors;
    }

    public String getSolarPaneVoltageFormatted() {
        return solarPaneVoltageFormatted;
    }

    public String getTemperatureFormatted() {
        return temperatureFormatted;
    }

    public TemperatureLevel getTemperatureLevel() {
        return temperatureLevel;
    }

    /**
     * Every field here is required: each of the eight setters rejects null, but a field never set
     * stays null until build hands it to the constructor, which then throws. Setters return the
     * builder, so calls chain in any order.
     */
    public static class PeldevikBoostEntityBuilder {
        private PeldevikDeviceEntity deviceEntity;
        private String amperageFormatted;
        private String batteryVoltageFormatted;
        private String solarPaneVoltageFormatted;
        private ChargeStage chargingState;
        private String temperatureFormatted;
        private TemperatureLevel temperatureLevel;
        private List errors;

        PeldevikBoostEntityBuilder() {
        }

        public PeldevikBoostEntityBuilder setAmperageFormatted(@NonNull String amperageFormatted) {
            if (amperageFormatted == null) {
                throw new NullPointerException("amperageFormatted is marked non-null but is null");
            } else {
                this.amperageFormatted = amperageFormatted;
                return this;
            }
        }

        public PeldevikBoostEntityBuilder setBatteryVoltageFormatted(@NonNull String batteryVoltageFormatted) {
            if (batteryVoltageFormatted == null) {
                throw new NullPointerException("batteryVoltageFormatted is marked non-null but is null");
            } else {
                this.batteryVoltageFormatted = batteryVoltageFormatted;
                return this;
            }
        }

        /**
         * If several fields were never set, the exception names deviceEntity first, since the
         * constructor checks it before the readings.
         */
        public PeldevikBoostEntity build() {
            return new PeldevikBoostEntity(this.deviceEntity, this.amperageFormatted, this.batteryVoltageFormatted, this.solarPaneVoltageFormatted, this.chargingState, this.temperatureFormatted, this.temperatureLevel, this.errors);
        }

        public PeldevikBoostEntityBuilder setChargingState(@NonNull ChargeStage chargingState) {
            if (chargingState == null) {
                throw new NullPointerException("chargingState is marked non-null but is null");
            } else {
                this.chargingState = chargingState;
                return this;
            }
        }

        public PeldevikBoostEntityBuilder setDeviceEntity(@NonNull PeldevikDeviceEntity deviceEntity) {
            if (deviceEntity == null) {
                throw new NullPointerException("deviceEntity is marked non-null but is null");
            } else {
                this.deviceEntity = deviceEntity;
                return this;
            }
        }

        /**
         * Stores the caller's list reference, and the built entity returns that same list from
         * getErrors.
         */
        public PeldevikBoostEntityBuilder setErrors(@NonNull List errors) {
            if (errors == null) {
                throw new NullPointerException("errors is marked non-null but is null");
            } else {
                this.errors = errors;
                return this;
            }
        }

        public PeldevikBoostEntityBuilder setSolarPaneVoltageFormatted(@NonNull String solarPaneVoltageFormatted) {
            if (solarPaneVoltageFormatted == null) {
                throw new NullPointerException("solarPaneVoltageFormatted is marked non-null but is null");
            } else {
                this.solarPaneVoltageFormatted = solarPaneVoltageFormatted;
                return this;
            }
        }

        public PeldevikBoostEntityBuilder setTemperatureFormatted(@NonNull String temperatureFormatted) {
            if (temperatureFormatted == null) {
                throw new NullPointerException("temperatureFormatted is marked non-null but is null");
            } else {
                this.temperatureFormatted = temperatureFormatted;
                return this;
            }
        }

        public PeldevikBoostEntityBuilder setTemperatureLevel(@NonNull TemperatureLevel temperatureLevel) {
            if (temperatureLevel == null) {
                throw new NullPointerException("temperatureLevel is marked non-null but is null");
            } else {
                this.temperatureLevel = temperatureLevel;
                return this;
            }
        }

        public String toString() {
            // Prints every collected value, nulls included, which shows which required setters
            // have not yet run.
            return "PeldevikBoostEntity.PeldevikBoostEntityBuilder(deviceEntity=" + this.deviceEntity + ", amperageFormatted=" + this.amperageFormatted + ", batteryVoltageFormatted=" + this.batteryVoltageFormatted + ", solarPaneVoltageFormatted=" + this.solarPaneVoltageFormatted + ", chargingState=" + this.chargingState + ", temperatureFormatted=" + this.temperatureFormatted + ", temperatureLevel=" + this.temperatureLevel + ", errors=" + this.errors + ")";
        }
    }
}
