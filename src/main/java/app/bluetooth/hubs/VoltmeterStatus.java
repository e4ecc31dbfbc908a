package app.bluetooth.hubs;

import app.reflect.SignalStrength;
import app.voltmeter3.BatteryState;
import com.google.common.collect.ImmutableSet;

import java.util.Objects;
import java.util.Set;

/**
 * Snapshot of one voltmeter as the hub server sends it: stored settings together with the live
 * voltage, state of charge and charging state. timestamp takes part in no comparison.
 */
class VoltmeterStatus {
	/**
	 * The fields diff can report. Flags covers the enabled flag and the warning level, which
	 * travel in the same packet.
	 */
	public enum Attribute {
		SignalLevel,
		Voltage,
		StateOfCharge,
		ChargingState,
		BatteryCapacity,
		BatteryType,
		Flags,
		Timestamp;

		public static final Set<Attribute> ALL = ImmutableSet.copyOf(values());
	}

	private final SignalStrength signalLevel;
	private final int batteryCapacity;
	private final int batteryType;
	private final int voltage;
	private final int stateOfCharge;
	private final int warningFlags;
	private final BatteryState chargingState;
	private final boolean flags;
	private final long timestamp;

	private VoltmeterStatus(SignalStrength signalLevel, int batteryCapacity, int batteryType, int voltage,
			int stateOfCharge, int warningFlags, BatteryState chargingState, boolean flags, long timestamp) {
		this.signalLevel = signalLevel;
		this.batteryCapacity = batteryCapacity;
		this.batteryType = batteryType;
		this.voltage = voltage;
		this.stateOfCharge = stateOfCharge;
		this.warningFlags = warningFlags;
		this.chargingState = chargingState;
		this.flags = flags;
		this.timestamp = timestamp;
	}

	public static VoltmeterStatus create(SignalStrength signalLevel, int batteryCapacity, int batteryType,
			int voltage, int stateOfCharge, int warningFlags, BatteryState chargingState, boolean flags,
			long timestamp) {
		return new VoltmeterStatus(signalLevel, batteryCapacity, batteryType, voltage, stateOfCharge, warningFlags,
				chargingState, flags, timestamp);
	}

	/**
	 * Each difference from other is reported together with Timestamp. Equal snapshots give an
	 * empty set.
	 */
	public Set<Attribute> diff(VoltmeterStatus other) {
		ImmutableSet.Builder<Attribute> changed = ImmutableSet.builder();
		if (!Objects.equals(signalLevel, other.signalLevel)) {
			changed.add(Attribute.SignalLevel, Attribute.Timestamp);
		}
		if (voltage != other.voltage) {
			changed.add(Attribute.Voltage, Attribute.Timestamp);
		}
		if (stateOfCharge != other.stateOfCharge) {
			changed.add(Attribute.StateOfCharge, Attribute.Timestamp);
		}
		if (chargingState != other.chargingState) {
			changed.add(Attribute.ChargingState, Attribute.Timestamp);
		}
		if (batteryCapacity != other.batteryCapacity) {
			changed.add(Attribute.BatteryCapacity, Attribute.Timestamp);
		}
		if (batteryType != other.batteryType) {
			changed.add(Attribute.BatteryType, Attribute.Timestamp);
		}
		if (flags != other.flags || warningFlags != other.warningFlags) {
			changed.add(Attribute.Flags, Attribute.Timestamp);
		}
		return changed.build();
	}

	public SignalStrength getSignalLevel() {
		return signalLevel;
	}

	public int getBatteryCapacity() {
		return batteryCapacity;
	}

	public int getBatteryType() {
		return batteryType;
	}

	public int getVoltage() {
		return voltage;
	}

	public int getStateOfCharge() {
		return stateOfCharge;
	}

	public int getWarningFlags() {
		return warningFlags;
	}

	public BatteryState getChargingState() {
		return chargingState;
	}

	public boolean getFlags() {
		return flags;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
