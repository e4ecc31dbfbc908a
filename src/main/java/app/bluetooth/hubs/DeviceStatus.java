/*
 * Holds one controller reading: signal strength, battery level, panel and load power, temperature,
 * charging state, alerts, voltage and controller types, and a timestamp. The constructor is
 * private, so instances come only from the static create methods. diff compares two readings and
 * reports which groups changed, while equals and hashCode compare every field, the timestamp
 * included. A second create overload and alias getters expose the same fields under the names the
 * hub server uses.
 */
package app.bluetooth.hubs;

import app.braromex.ChargeStage;
import app.reflect.SignalStrength;
import app.reflect.Temperature;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Set;

public class DeviceStatus {

	/**
	 * 状态比较时发生变化的字段
	 */
	public enum ChangedField {
		SignalLevel,    // 信号强度
		RealtimeData,   // 实时数据
		Failure,        // 故障
		VoltageType,    // 电压类型
		ControllerType, // 控制器类型
		Timestamp;      // 时间戳

		/**
		 * Every constant in declaration order; the Guava immutable set keeps insertion order and
		 * rejects changes.
		 */
		public static final Set<ChangedField> ALL = ImmutableSet.copyOf(ChangedField.values());
	}

	// 信号强度
	private final SignalStrength signalStrength;
	// 电池电量
	private final int batteryLevel;
	// 太阳能功率
	private final int panelPower;
	// 控制器温度
	private final Temperature controllerTemperature;
	// 充电状态
	private final ChargeStage chargingState;
	// 负载功率
	private final int loadPower;
	// 告警
	private final List alerts;
	// 电压类型
	private final int voltageType;
	// 控制器类型
	private final int controllerType;
	// 时间戳
	private final long timestamp;


	/**
	 * 比较两个状态数据
	 * @param other 需要比较的对象
	 * @return 相对于other, 发生变化的信息
	 */
	public Set<ChangedField> diff(DeviceStatus other) {
		// Guava's set builder drops duplicates, so Timestamp appears once however many fields
		// differ. For example, a battery level change plus an alert change yields {RealtimeData,
		// Timestamp, Failure}.
		ImmutableSet.Builder changed = ImmutableSet.builder();
		// The constructor rejects a null signal strength or temperature, so equals is called on
		// them directly; other itself must be non-null.
		if (!getSignalStrength().equals(other.getSignalStrength())) {
			changed.add(ChangedField.SignalLevel);
			changed.add(ChangedField.Timestamp);
		}

		// Battery level, panel power, temperature and charging state all map to the single
		// RealtimeData group, so callers cannot tell which of them moved.
		if (getBatteryLevel() != other.getBatteryLevel()) {
			changed.add(ChangedField.RealtimeData);
			changed.add(ChangedField.Timestamp);
		}

		if (getPanelPower() != other.getPanelPower()) {
			changed.add(ChangedField.RealtimeData);
			changed.add(ChangedField.Timestamp);
		}

		if (!getControllerTemperature().equals(other.getControllerTemperature())) {
			changed.add(ChangedField.RealtimeData);
			changed.add(ChangedField.Timestamp);
		}

		// Charging state is compared by reference, not with equals.
		if (getChargingState() != other.getChargingState()) {
			changed.add(ChangedField.RealtimeData);
			changed.add(ChangedField.Timestamp);
		}

		if (!getAlerts().equals(other.getAlerts())) {
			changed.add(ChangedField.Failure);
			changed.add(ChangedField.Timestamp);
		}

		if (getVoltageType() != other.getVoltageType()) {
			changed.add(ChangedField.VoltageType);
			changed.add(ChangedField.Timestamp);
		}

		if (getControllerType() != other.getControllerType()) {
			changed.add(ChangedField.ControllerType);
			changed.add(ChangedField.Timestamp);
		}
		// Load power and the timestamp values are not compared here. Two readings that differ only
		// in those give an empty set, while equals treats them as different.
		return changed.build();
	}

	/**
	 * 获取字段 loadPower
	 */
	public int getLoadPower() {
		return loadPower;
	}

	/**
	 * 获取字段 batteryLevel
	 */
	public int getBatteryLevel() {
		return batteryLevel;
	}

	/**
	 * 获取字段 chargingState
	 */
	public ChargeStage getChargingState() {
		return chargingState;
	}

	/**
	 * 获取字段 controllerTemperature
	 */
	public Temperature getControllerTemperature() {
		return controllerTemperature;
	}

	/**
	 * 获取字段 controllerType
	 */
	public int getControllerType() {
		return controllerType;
	}

	/**
	 * 获取字段 alerts
	 */
	public List getAlerts() {
		return alerts;
	}

	/**
	 * 获取字段 signalStrength
	 */
	public SignalStrength getSignalStrength() {
		return signalStrength;
	}

	/**
	 * 获取字段 panelPower
	 */
	public int getPanelPower() {
		return panelPower;
	}

	/**
	 * 获取字段 timestamp
	 */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * 获取字段 voltageType
	 */
	public int getVoltageType() {
		return voltageType;
	}

	/**
	 * 覆盖方法 equals
	 */
	@Override
	public boolean equals(Object o) {
		// Compares every field, the timestamp included, so two readings with the same values taken
		// at different times are unequal even though diff reports nothing.
		if (o == this) return true;
		if (!(o instanceof DeviceStatus)) return false;
		DeviceStatus other = (DeviceStatus)o;
		// Asking other.canEqual lets a subclass that narrows canEqual refuse equality from both
		// sides, which keeps equals symmetric.
		if (!other.canEqual(this)) return false;
		// Primitive fields are compared first as cheap early exits. The object fields use a
		// null-tolerant check, which matters for alerts because the constructor accepts a null
		// list.
		if (this.getBatteryLevel() != other.getBatteryLevel()) return false;
		if (this.getPanelPower() != other.getPanelPower()) return false;
		if (this.getLoadPower() != other.getLoadPower()) return false;
		if (this.getVoltageType() != other.getVoltageType()) return false;
		if (this.getControllerType() != other.getControllerType()) return false;
		if (this.getTimestamp() != other.getTimestamp()) return false;
		java.lang.Object this$signalStrength = this.getSignalStrength();
		java.lang.Object other$signalStrength = other.getSignalStrength();
		if (this$signalStrength == null ? other$signalStrength != null : !this$signalStrength.equals(other$signalStrength)) return false;
		java.lang.Object this$controllerTemperature = this.getControllerTemperature();
		java.lang.Object other$controllerTemperature = other.getControllerTemperature();
		if (this$controllerTemperature == null ? other$controllerTemperature != null : !this$controllerTemperature.equals(other$controllerTemperature)) return false;
		java.lang.Object this$chargingState = this.getChargingState();
		java.lang.Object other$chargingState = other.getChargingState();
		if (this$chargingState == null ? other$chargingState != null : !this$chargingState.equals(other$chargingState)) return false;
		java.lang.Object this$alerts = this.getAlerts();
		java.lang.Object other$alerts = other.getAlerts();
		if (this$alerts == null ? other$alerts != null : !this$alerts.equals(other$alerts)) return false;
		return true;
	}

	/**
	 * 判断other能否与本类对象比较
	 */
	protected boolean canEqual(Object other) {
		return other instanceof DeviceStatus;
	}

	/**
	 * 覆盖方法 hashCode
	 */
	@Override
	public int hashCode() {
		// Combines the fields in the same order as equals, with multiplier 59 and 43 for a null
		// object field, so equal readings hash equally.
		final int PRIME = 59;
		int result = 1;
		result = result * PRIME + this.getBatteryLevel();
		result = result * PRIME + this.getPanelPower();
		result = result * PRIME + this.getLoadPower();
		result = result * PRIME + this.getVoltageType();
		result = result * PRIME + this.getControllerType();
		final long $timestamp = this.getTimestamp();
		// Folds the 64-bit timestamp into 32 bits by xoring its halves; for example, 0x100000002
		// gives 1 ^ 2 = 3.
		result = result * PRIME + (int)($timestamp >>> 32 ^ $timestamp);
		java.lang.Object $signalStrength = this.getSignalStrength();
		result = result * PRIME + ($signalStrength == null ? 43 : $signalStrength.hashCode());
		java.lang.Object $controllerTemperature = this.getControllerTemperature();
		result = result * PRIME + ($controllerTemperature == null ? 43 : $controllerTemperature.hashCode());
		java.lang.Object $chargingState = this.getChargingState();
		result = result * PRIME + ($chargingState == null ? 43 : $chargingState.hashCode());
		java.lang.Object $alerts = this.getAlerts();
		result = result * PRIME + ($alerts == null ? 43 : $alerts.hashCode());
		return result;
	}

	/**
	 * 构造方法
	 * 通过全部构造参数创建对象
	 */
	private DeviceStatus(SignalStrength signalStrength, int batteryLevel, int panelPower, Temperature controllerTemperature, ChargeStage chargingState, int loadPower, List alerts, int voltageType, int controllerType, long timestamp) {
		// Signal strength, controller temperature and charging state must be non-null. Alerts and
		// the int fields are stored as given.
		if (signalStrength == null) {
			throw new NullPointerException("signalStrength is marked non-null but is null");
		}
		if (controllerTemperature == null) {
			throw new NullPointerException("controllerTemperature is marked non-null but is null");
		}
		if (chargingState == null) {
			throw new NullPointerException("chargingState is marked non-null but is null");
		}
		this.signalStrength = signalStrength;
		this.batteryLevel = batteryLevel;
		this.panelPower = panelPower;
		this.controllerTemperature = controllerTemperature;
		this.chargingState = chargingState;
		this.loadPower = loadPower;
		this.alerts = alerts;
		this.voltageType = voltageType;
		this.controllerType = controllerType;
		this.timestamp = timestamp;
	}

	/**
	 * {@code DeviceStatus}对象构造器创建方法
	 * 通过全部构造参数创建对象
	 */
	public static DeviceStatus create(SignalStrength signalStrength, int batteryLevel, int panelPower, Temperature controllerTemperature, ChargeStage chargingState, int loadPower, List alerts, int voltageType, int controllerType, long timestamp) {
		// Only signal strength is checked here; a null temperature or charging state still fails
		// with NullPointerException, thrown from the constructor.
		if (signalStrength == null) {
			throw new NullPointerException("signalStrength is marked non-null but is null");
		}
		return new DeviceStatus(signalStrength, batteryLevel, panelPower, controllerTemperature, chargingState, loadPower, alerts, voltageType, controllerType, timestamp);
	}

	// The names the hub server reads this snapshot by.

	public SignalStrength getSignalLevel() {
		return signalStrength;
	}

	/**
	 * Returns the batteryLevel field under a voltage name, with no conversion applied.
	 */
	public int getBatteryVoltage() {
		return batteryLevel;
	}

	/**
	 * Same value as getPanelPower.
	 */
	public int getPanelVoltage() {
		return panelPower;
	}

	/**
	 * Same value as getLoadPower, which holds whatever was passed as load power, or as
	 * chargeCurrent in the overload below.
	 */
	public int getChargeCurrent() {
		return loadPower;
	}

	public List getFailures() {
		return alerts;
	}

	/**
	 * Returns controllerType, not voltageType; getVoltageType gives the latter.
	 */
	public int getVoltageSetting() {
		return controllerType;
	}

	/**
	 * The hub server's argument order: the charge current comes before the charging state and
	 * the controller temperature after it.
	 */
	public static DeviceStatus create(SignalStrength signalLevel, int batteryVoltage, int panelVoltage, int chargeCurrent,
			ChargeStage chargingState, Temperature controllerTemperature, List failures, int voltageType,
			int voltageSetting, long timestamp) {
		// Reorders the arguments into the primary create. For example, create(s, 12, 18, 5, stage,
		// temp, ...) stores 5 as loadPower and temp as controllerTemperature. The two overloads
		// differ in the fourth parameter's type (int here, Temperature there), so the compiler
		// picks one by that argument.
		return create(signalLevel, batteryVoltage, panelVoltage, controllerTemperature, chargingState, chargeCurrent,
				failures, voltageType, voltageSetting, timestamp);
	}
}
