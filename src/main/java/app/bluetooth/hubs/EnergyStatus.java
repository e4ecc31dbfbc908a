/*
 * Holds one energy reading: signal strength, load on/off state, load control mode with optional on
 * and off times, electric values for load, battery and panel, battery voltage type, charging
 * state, temperature and a timestamp. Objects come only from the static create methods, which
 * reject null for every object field except the two times. diff reports which field groups changed
 * between two readings, while equals and hashCode cover every field, the timestamp included. The
 * second create overload and the alias getters serve callers that use the hub server's parameter
 * order and names.
 */
package app.bluetooth.hubs;

import app.braromex.ControllerState;
import app.reflect.ElectricValues;
import app.reflect.SignalStrength;
import app.reflect.Temperature;
import com.google.common.collect.ImmutableSet;

import java.time.LocalTime;
import java.util.Objects;

import java.util.Set;

/**
 * The class is package-private, so its public members are reachable only from within this package.
 */
class EnergyStatus {

	/**
	 * 状态比较时发生变化的字段
	 */
	public enum ChangedField {
		SignalLevel,            // 信号强度
		LoadStatus,             // 负载功率状态
		LoadControlMode,        // 负载工作模式
		LoadElectricValues,     // 负载电流电压
		BatteryVoltageType,     // 电池电压类型
		BatteryChargingState,   // 电池充电状态
		BatteryTemperature,     // 电池温度
		BatteryElectricValues,  // 电池电流电压
		PanelElectricValues,    // 板子电流电压
		Timestamp;              // 时间戳

		/**
		 * Every constant in declaration order, held in an unmodifiable set.
		 */
		public static final Set<ChangedField> ALL = ImmutableSet.copyOf(ChangedField.values());
	}

	// 信号强度
	private final SignalStrength signalStrength;
	// 负载功率状态
	private final boolean loadEnabled;
	// 负载工作模式
	private final int loadControlMode;
	// 负载开启时间时分秒
	private final LocalTime startTime;
	// 负载关闭时间时分秒
	private final LocalTime endTime;
	// 负载电流电压
	private final ElectricValues loadElectricValues;
	// 电池电压类型
	private final int batteryVoltageType;
	// 电池充电状态
	private final ControllerState batteryChargingState;
	// 电池温度
	private final Temperature batteryTemperature;
	// 电池电流电压
	private final ElectricValues batteryElectricValues;
	// 板子电流电压
	private final ElectricValues panelElectricValues;
	// 时间戳
	private final long timestamp;


	/**
	 * 比较两个状态数据
	 * @param other 需要比较的对象
	 * @return 相对于other, 发生变化的信息
	 */
	public Set<ChangedField> diff(EnergyStatus other) {
		// Each differing field adds its group plus Timestamp, and the builder keeps one copy of
		// each, so the set holds at most ten entries. For example, a changed end time and battery
		// temperature give {LoadControlMode, Timestamp, BatteryTemperature}.
		ImmutableSet.Builder changed = ImmutableSet.builder();
		// The object fields compared with equals below are non-null by construction; other itself
		// must be non-null.
		if (!getSignalStrength().equals(other.getSignalStrength())) {
			changed.add(ChangedField.SignalLevel);
			changed.add(ChangedField.Timestamp);
		}

		// The load on/off state has its own LoadStatus group, separate from the control mode.
		if (isLoadEnabled() != other.isLoadEnabled()) {
			changed.add(ChangedField.LoadStatus);
			changed.add(ChangedField.Timestamp);
		}

		// Mode changes share the LoadControlMode group with start and end time changes below, so
		// callers cannot tell which of the three moved.
		if (getLoadControlMode() != other.getLoadControlMode()) {
			changed.add(ChangedField.LoadControlMode);
			changed.add(ChangedField.Timestamp);
		}

		if (getBatteryVoltageType() != other.getBatteryVoltageType()) {
			changed.add(ChangedField.BatteryVoltageType);
			changed.add(ChangedField.Timestamp);
		}

		// Start and end times may be null, so Objects.equals is used: null against null counts as
		// unchanged, and null against a time counts as changed.
		if (!Objects.equals(getStartTime(), other.getStartTime())) {
			changed.add(ChangedField.LoadControlMode);
			changed.add(ChangedField.Timestamp);
		}

		if (!Objects.equals(getEndTime(), other.getEndTime())) {
			changed.add(ChangedField.LoadControlMode);
			changed.add(ChangedField.Timestamp);
		}

		// Whatever ElectricValues.equals compares decides whether LoadElectricValues is reported.
		if (!getLoadElectricValues().equals(other.getLoadElectricValues())) {
			changed.add(ChangedField.LoadElectricValues);
			changed.add(ChangedField.Timestamp);
		}

		// Charging state is compared by reference, not with equals.
		if (getBatteryChargingState() != other.getBatteryChargingState()) {
			changed.add(ChangedField.BatteryChargingState);
			changed.add(ChangedField.Timestamp);
		}

		if (!getBatteryTemperature().equals(other.getBatteryTemperature())) {
			changed.add(ChangedField.BatteryTemperature);
			changed.add(ChangedField.Timestamp);
		}

		if (!getBatteryElectricValues().equals(other.getBatteryElectricValues())) {
			changed.add(ChangedField.BatteryElectricValues);
			changed.add(ChangedField.Timestamp);
		}
		if (!getPanelElectricValues().equals(other.getPanelElectricValues())) {
			changed.add(ChangedField.PanelElectricValues);
			changed.add(ChangedField.Timestamp);
		}
		// The timestamp values themselves are never compared; Timestamp is only ever added
		// alongside another change.
		return changed.build();
	}

	/**
	 * 获取字段 batteryChargingState
	 */
	public ControllerState getBatteryChargingState() {
		return batteryChargingState;
	}

	/**
	 * 获取字段 batteryElectricValues
	 */
	public ElectricValues getBatteryElectricValues() {
		return batteryElectricValues;
	}

	/**
	 * 获取字段 batteryTemperature
	 */
	public Temperature getBatteryTemperature() {
		return batteryTemperature;
	}

	/**
	 * 覆盖方法 equals
	 */
	@Override
	public boolean equals(Object o) {
		// Unlike diff, equality also requires equal timestamps, so readings taken at different
		// times are unequal even when diff returns an empty set.
		if (o == this) return true;
		if (!(o instanceof EnergyStatus)) return false;
		EnergyStatus other = (EnergyStatus)o;
		// Asking canEqual on the other object keeps equals symmetric if a subclass narrows
		// canEqual.
		if (!other.canEqual(this)) return false;
		if (this.isLoadEnabled() != other.isLoadEnabled()) return false;
		if (this.getLoadControlMode() != other.getLoadControlMode()) return false;
		if (this.getBatteryVoltageType() != other.getBatteryVoltageType()) return false;
		// Primitive fields go first as cheap early exits.
		if (this.getTimestamp() != other.getTimestamp()) return false;
		java.lang.Object this$signalStrength = this.getSignalStrength();
		java.lang.Object other$signalStrength = other.getSignalStrength();
		if (this$signalStrength == null ? other$signalStrength != null : !this$signalStrength.equals(other$signalStrength)) return false;
		// Start and end times need this null-tolerant comparison. The other object fields are
		// non-null by construction, so only their equals branch runs.
		java.lang.Object this$startTime = this.getStartTime();
		java.lang.Object other$startTime = other.getStartTime();
		if (this$startTime == null ? other$startTime != null : !this$startTime.equals(other$startTime)) return false;
		java.lang.Object this$endTime = this.getEndTime();
		java.lang.Object other$endTime = other.getEndTime();
		if (this$endTime == null ? other$endTime != null : !this$endTime.equals(other$endTime)) return false;
		java.lang.Object this$loadElectricValues = this.getLoadElectricValues();
		java.lang.Object other$loadElectricValues = other.getLoadElectricValues();
		if (this$loadElectricValues == null ? other$loadElectricValues != null : !this$loadElectricValues.equals(other$loadElectricValues)) return false;
		java.lang.Object this$batteryChargingState = this.getBatteryChargingState();
		java.lang.Object other$batteryChargingState = other.getBatteryChargingState();
		if (this$batteryChargingState == null ? other$batteryChargingState != null : !this$batteryChargingState.equals(other$batteryChargingState)) return false;
		java.lang.Object this$batteryTemperature = this.getBatteryTemperature();
		java.lang.Object other$batteryTemperature = other.getBatteryTemperature();
		if (this$batteryTemperature == null ? other$batteryTemperature != null : !this$batteryTemperature.equals(other$batteryTemperature)) return false;
		java.lang.Object this$batteryElectricValues = this.getBatteryElectricValues();
		java.lang.Object other$batteryElectricValues = other.getBatteryElectricValues();
		if (this$batteryElectricValues == null ? other$batteryElectricValues != null : !this$batteryElectricValues.equals(other$batteryElectricValues)) return false;
		java.lang.Object this$panelElectricValues = this.getPanelElectricValues();
		java.lang.Object other$panelElectricValues = other.getPanelElectricValues();
		if (this$panelElectricValues == null ? other$panelElectricValues != null : !this$panelElectricValues.equals(other$panelElectricValues)) return false;
		return true;
	}

	/**
	 * 获取字段 batteryVoltageType
	 */
	public int getBatteryVoltageType() {
		return this.batteryVoltageType;
	}

	/**
	 * 获取字段 loadControlMode
	 */
	public int getLoadControlMode() {
		return this.loadControlMode;
	}

	/**
	 * 获取字段 loadElectricValues
	 */
	public ElectricValues getLoadElectricValues() {
		return this.loadElectricValues;
	}

	/**
	 * 获取字段 endTime
	 */
	public LocalTime getEndTime() {
		return this.endTime;
	}

	/**
	 * 获取字段 startTime
	 */
	public LocalTime getStartTime() {
		return this.startTime;
	}

	/**
	 * 获取字段 panelElectricValues
	 */
	public ElectricValues getPanelElectricValues() {
		return this.panelElectricValues;
	}

	/**
	 * 获取字段 signalStrength
	 */
	public SignalStrength getSignalStrength() {
		return this.signalStrength;
	}

	/**
	 * 获取字段 timestamp
	 */
	public long getTimestamp() {
		return this.timestamp;
	}

	/**
	 * 获取字段 loadEnabled
	 */
	public boolean isLoadEnabled() {
		return this.loadEnabled;
	}

	/**
	 * 覆盖方法 hashCode
	 */
	@Override
	public int hashCode() {
		// Mirrors equals: multiplier 59, a boolean as 79 or 97, a null as 43, and the timestamp
		// folded by xoring its high and low 32 bits (0x100000002 gives 3).
		final int PRIME = 59;
		int result = 1;
		result = result * PRIME + (this.isLoadEnabled() ? 79 : 97);
		result = result * PRIME + this.getLoadControlMode();
		result = result * PRIME + this.getBatteryVoltageType();
		final long $timestamp = this.getTimestamp();
		result = result * PRIME + (int)($timestamp >>> 32 ^ $timestamp);
		java.lang.Object $signalStrength = this.getSignalStrength();
		result = result * PRIME + ($signalStrength == null ? 43 : $signalStrength.hashCode());
		java.lang.Object $startTime = this.getStartTime();
		// A null start time contributes 43, matching equals, which treats two null times as equal.
		result = result * PRIME + ($startTime == null ? 43 : $startTime.hashCode());
		java.lang.Object $endTime = this.getEndTime();
		result = result * PRIME + ($endTime == null ? 43 : $endTime.hashCode());
		java.lang.Object $loadElectricValues = this.getLoadElectricValues();
		result = result * PRIME + ($loadElectricValues == null ? 43 : $loadElectricValues.hashCode());
		java.lang.Object $batteryChargingState = this.getBatteryChargingState();
		result = result * PRIME + ($batteryChargingState == null ? 43 : $batteryChargingState.hashCode());
		java.lang.Object $batteryTemperature = this.getBatteryTemperature();
		result = result * PRIME + ($batteryTemperature == null ? 43 : $batteryTemperature.hashCode());
		java.lang.Object $batteryElectricValues = this.getBatteryElectricValues();
		result = result * PRIME + ($batteryElectricValues == null ? 43 : $batteryElectricValues.hashCode());
		java.lang.Object $panelElectricValues = this.getPanelElectricValues();
		result = result * PRIME + ($panelElectricValues == null ? 43 : $panelElectricValues.hashCode());
		return result;
	}

	/**
	 * 判断other能否与本类对象比较
	 */
	protected boolean canEqual(Object other) {
		// A subclass that adds state can override this to refuse comparison with plain
		// EnergyStatus objects.
		return other instanceof EnergyStatus;
	}

	/**
	 * 构造方法
	 * 通过全部构造参数创建对象
	 */
	private EnergyStatus(SignalStrength signalStrength, boolean loadEnabled, int loadControlMode, LocalTime startTime, LocalTime endTime, ElectricValues loadElectricValues, int batteryVoltageType, ControllerState batteryChargingState, Temperature batteryTemperature, ElectricValues batteryElectricValues, ElectricValues panelElectricValues, long timestamp) {
		// Every object field except startTime and endTime must be non-null. The checks run before
		// any assignment, so a failing call returns no object.
		if (signalStrength == null) {
			throw new NullPointerException("signalStrength is marked non-null but is null");
		}
		if (loadElectricValues == null) {
			throw new NullPointerException("loadElectricValues is marked non-null but is null");
		}
		if (batteryChargingState == null) {
			throw new NullPointerException("batteryChargingState is marked non-null but is null");
		}
		if (batteryTemperature == null) {
			throw new NullPointerException("batteryTemperature is marked non-null but is null");
		}
		if (batteryElectricValues == null) {
			throw new NullPointerException("batteryElectricValues is marked non-null but is null");
		}
		if (panelElectricValues == null) {
			throw new NullPointerException("panelElectricValues is marked non-null but is null");
		}
		this.signalStrength = signalStrength;
		this.loadEnabled = loadEnabled;
		this.loadControlMode = loadControlMode;
		this.startTime = startTime;
		this.endTime = endTime;
		this.loadElectricValues = loadElectricValues;
		this.batteryVoltageType = batteryVoltageType;
		this.batteryChargingState = batteryChargingState;
		this.batteryTemperature = batteryTemperature;
		this.batteryElectricValues = batteryElectricValues;
		this.panelElectricValues = panelElectricValues;
		this.timestamp = timestamp;
	}

	/**
	 * {@code EnergyStatus}对象构造器创建方法
	 * 通过全部构造参数创建对象
	 */
	public static EnergyStatus create(SignalStrength signalStrength, boolean loadEnabled, int loadControlMode, LocalTime startTime, LocalTime endTime, ElectricValues loadElectricValues, int batteryVoltageType, ControllerState batteryChargingState, Temperature batteryTemperature, ElectricValues batteryElectricValues, ElectricValues panelElectricValues, long timestamp) {
		// Repeats the constructor's null checks, so the NullPointerException is thrown from the
		// factory with the same message.
		if (signalStrength == null) {
			throw new NullPointerException("signalStrength is marked non-null but is null");
		}
		if (loadElectricValues == null) {
			throw new NullPointerException("loadElectricValues is marked non-null but is null");
		}
		if (batteryChargingState == null) {
			throw new NullPointerException("batteryChargingState is marked non-null but is null");
		}
		if (batteryTemperature == null) {
			throw new NullPointerException("batteryTemperature is marked non-null but is null");
		}
		if (batteryElectricValues == null) {
			throw new NullPointerException("batteryElectricValues is marked non-null but is null");
		}
		if (panelElectricValues == null) {
			throw new NullPointerException("panelElectricValues is marked non-null but is null");
		}
		return new EnergyStatus(signalStrength, loadEnabled, loadControlMode, startTime, endTime, loadElectricValues, batteryVoltageType, batteryChargingState, batteryTemperature, batteryElectricValues, panelElectricValues, timestamp);
	}

	// The names the hub server reads this snapshot by.

	public SignalStrength getSignalLevel() {
		return signalStrength;
	}

	/**
	 * Same value as isLoadEnabled.
	 */
	public boolean getLoadStatus() {
		return loadEnabled;
	}

	/**
	 * Same value as getStartTime, and may be null.
	 */
	public LocalTime getLoadTimerOn() {
		return startTime;
	}

	/**
	 * Same value as getEndTime, and may be null.
	 */
	public LocalTime getLoadTimerOff() {
		return endTime;
	}

	/**
	 * The hub server's argument order: the battery values come before the voltage type, and the
	 * temperature before the charging state and the load values.
	 */
	public static EnergyStatus create(SignalStrength signalLevel, boolean loadStatus, int loadControlMode,
			LocalTime loadTimerOn, LocalTime loadTimerOff, ElectricValues batteryElectricValues, int batteryVoltageType,
			Temperature batteryTemperature, ControllerState batteryChargingState, ElectricValues loadElectricValues,
			ElectricValues panelElectricValues, long timestamp) {
		// Maps the hub-server order onto the primary create. For example, battery values B in
		// sixth place and load values L in tenth are stored as batteryElectricValues and
		// loadElectricValues. The overloads are told apart by the eighth and ninth parameters:
		// Temperature then ControllerState here, the reverse there. The sixth and tenth are both
		// ElectricValues, so swapping them still compiles.
		return create(signalLevel, loadStatus, loadControlMode, loadTimerOn, loadTimerOff, loadElectricValues,
				batteryVoltageType, batteryChargingState, batteryTemperature, batteryElectricValues, panelElectricValues,
				timestamp);
	}
}
