/*
 * Holds one immutable battery snapshot and reports which of its fields differ from another
 * snapshot. Lombok generates the getters, value-based equals and hashCode, and a static of factory
 * that takes the fields in declaration order; create reorders its arguments into that order.
 * changedFields compares field by field and returns a set of BatteryField values, adding Timestamp
 * alongside every reported change. The alias getters and diff expose the same data under the names
 * the hub server uses.
 */
package app.bluetooth.hubs;

import com.google.common.collect.ImmutableSet;

import app.reflect.SignalStrength;
import app.reflect.Temperature;

import java.util.Objects;

import java.util.Arrays;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.val;

@EqualsAndHashCode
@AllArgsConstructor(staticName = "of")
class BatteryStatus {

    /**
     * Names the groups changedFields can report: Flags stands for both charging and discharging,
     * and LowTemperature for all four low temperatures. Timestamp is added only together with
     * another change, never from the timestamp field itself.
     */
    public enum BatteryField {
        SignalLevel,
        StateOfCharge,
        Amperage,
        Voltage,
        Temperature,
        CapacityRemaining,
        CapacityDesigned,
        CapacityFullCharge,
        RemainingTime,
        Cycles,
        Flags,
        LowTemperature,
        BankVoltages,
        Timestamp;

        /**
         * Immutable, raw-typed set of all fourteen constants, iterating in declaration order.
         */
        public static final Set allFields = ImmutableSet.copyOf(BatteryField.values());
    }



    @Getter @NonNull
    private final SignalStrength signalStrength;
    @Getter
    private final int stateOfCharge, amperage, voltage;
    @Getter @NonNull
    private final Temperature temperature;
    @Getter
    private final int capacityRemaining, capacityDesigned, capacityFullCharge, remainingTime, cycles;
    @Getter
    private final boolean charging, discharging;
    @Getter
    private final Temperature lowTemperature1, lowTemperature2, lowTemperature3, lowTemperature4;
    /**
     * Compared by content through Arrays.equals in changedFields; the getter hands out the stored
     * array itself.
     */
    @Getter
    private final int[] bankVoltages;
    /**
     * Not compared in changedFields, so two snapshots differing only in timestamp report an empty
     * set.
     */
    @Getter
    private final long timestamp;



    /**
     * Returns the fields in which this snapshot differs from other. When other is null, every
     * branch except the last is skipped; that last branch adds LowTemperature and Timestamp only
     * if all four of this snapshot's low temperatures are non-null. For example, snapshots
     * differing only in voltage and cycles yield Voltage, Timestamp and Cycles, because the
     * builder drops the second Timestamp.
     */
    public Set changedFields(BatteryStatus other) {
        val changes = ImmutableSet.<BatteryField>builder();

        if (other != null && !getSignalStrength().equals(other.getSignalStrength())) {
            changes.add(BatteryField.SignalLevel);
            changes.add(BatteryField.Timestamp);
        }
        if (other != null && getStateOfCharge() != other.getStateOfCharge()) {
            changes.add(BatteryField.StateOfCharge);
            changes.add(BatteryField.Timestamp);
        }
        if (other != null && getAmperage() != other.getAmperage()) {
            changes.add(BatteryField.Amperage);
            changes.add(BatteryField.Timestamp);
        }
        if (other != null && getVoltage() != other.getVoltage()) {
            changes.add(BatteryField.Voltage);
            changes.add(BatteryField.Timestamp);
        }
        if (other != null && getCapacityRemaining() != other.getCapacityRemaining()) {
            changes.add(BatteryField.CapacityRemaining);
            changes.add(BatteryField.Timestamp);
        }
        if (other != null && getCapacityDesigned() != other.getCapacityDesigned()) {
            changes.add(BatteryField.CapacityDesigned);
            changes.add(BatteryField.Timestamp);
        }
        if (other != null && getCapacityFullCharge() != other.getCapacityFullCharge()) {
            changes.add(BatteryField.CapacityFullCharge);
            changes.add(BatteryField.Timestamp);
        }
        if (other != null && getRemainingTime() != other.getRemainingTime()) {
            changes.add(BatteryField.RemainingTime);
            changes.add(BatteryField.Timestamp);
        }
        if (other != null && getCycles() != other.getCycles()) {
            changes.add(BatteryField.Cycles);
            changes.add(BatteryField.Timestamp);
        }
        // Because && binds tighter than ||, this reads as (other non-null and charging differs) or
        // (other non-null and discharging differs). A change in either flag, or both, reports a
        // single Flags entry.
        if (other != null && isCharging() != other.isCharging() ||
                other != null && isDischarging() != other.isDischarging()) {
            changes.add(BatteryField.Flags);
            changes.add(BatteryField.Timestamp);
        }
        // Calling equals on this side cannot throw, because temperature is @NonNull in every
        // instance built through of.
        if (other != null && !getTemperature().equals(other.getTemperature())) {
            changes.add(BatteryField.Temperature);
            changes.add(BatteryField.Timestamp);
        }
        if (other != null && !Arrays.equals(getBankVoltages(), other.getBankVoltages())) {
            changes.add(BatteryField.BankVoltages);
            changes.add(BatteryField.Timestamp);
        }
        // Any difference among the four low temperatures, including null on one side only, reports
        // LowTemperature.
        if (other != null && (!Objects.equals(getLowTemperature1(), other.getLowTemperature1()) ||
                !Objects.equals(getLowTemperature2(), other.getLowTemperature2()) ||
                !Objects.equals(getLowTemperature3(), other.getLowTemperature3()) ||
                !Objects.equals(getLowTemperature4(), other.getLowTemperature4())) ||
                other == null && (getLowTemperature1() != null) && (getLowTemperature2() != null) &&
                        (getLowTemperature3() != null) && (getLowTemperature4() != null)) {
            changes.add(BatteryField.LowTemperature);
            changes.add(BatteryField.Timestamp);
        }

        return changes.build();
    }

    // The names the hub server reads this snapshot by.

    public SignalStrength getSignalLevel() {
        return signalStrength;
    }

    /**
     * Returns charging; getSecondaryFlag below returns discharging.
     */
    public boolean getPrimaryFlag() {
        return charging;
    }

    public boolean getSecondaryFlag() {
        return discharging;
    }

    /**
     * The four low-temperature aliases map in order to lowTemperature1 through lowTemperature4.
     */
    public Temperature getLowChargeLimit() {
        return lowTemperature1;
    }

    public Temperature getLowChargeRelease() {
        return lowTemperature2;
    }

    public Temperature getLowDischargeLimit() {
        return lowTemperature3;
    }

    public Temperature getLowDischargeRelease() {
        return lowTemperature4;
    }

    /**
     * Gives the same result as changedFields, including its behaviour for a null argument.
     */
    public Set diff(BatteryStatus other) {
        return changedFields(other);
    }

    /**
     * The snapshot in the order the hub server builds it: voltage before amperage, and cycles
     * before remaining time.
     */
    public static BatteryStatus create(SignalStrength signalLevel, int stateOfCharge, int voltage, int amperage,
            Temperature temperature, int capacityRemaining, int capacityDesigned, int capacityFullCharge, int cycles,
            int remainingTime, boolean charging, boolean discharging, Temperature lowChargeLimit,
            Temperature lowChargeRelease, Temperature lowDischargeLimit, Temperature lowDischargeRelease,
            int[] bankVoltages, long timestamp) {
        // Swaps voltage with amperage, and cycles with remainingTime, into the field order that of
        // expects. Passing the arguments straight through would store each of these values in the
        // other field of its pair.
        return of(signalLevel, stateOfCharge, amperage, voltage, temperature, capacityRemaining, capacityDesigned,
                capacityFullCharge, remainingTime, cycles, charging, discharging, lowChargeLimit, lowChargeRelease,
                lowDischargeLimit, lowDischargeRelease, bankVoltages, timestamp);
    }
}
