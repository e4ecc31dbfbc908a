/*
 * Holds one switcher reading: signal strength, a map from switch number to state, a map of
 * scheduled actions, and a timestamp. Only the static create method builds it, and it rejects null
 * for the three object fields. diff names which of signal, states and schedule changed, while
 * equals and hashCode also include the timestamp. getSwitcherStatesArray turns the state map into
 * a boolean array indexed from zero.
 */
package app.bluetooth.hubs;

import app.reflect.SignalStrength;
import com.google.common.collect.ImmutableSet;


import java.util.Map;
import java.util.Set;

class SwitcherStatus {
	/**
	 * 状态比较时发生变化的字段
	 */
	public enum ChangedField {
		SignalLevel,     // 信号强度
		State,           // 状态
		ScheduledActions, // 执行时间
		Timestamp;       // 时间戳

		/**
		 * All constants in declaration order, held in an unmodifiable set.
		 */
		public static final Set<ChangedField> ALL = ImmutableSet.copyOf(values());
	}
	private final SignalStrength signalStrength;

	// key: 开关序号(从1开始), value: 状态
	private final Map switcherStates;
	// 时间事件状态配置
	private final Map switcherActions;
	// 时间戳
	private final long timestamp;

	/**
	 * 比较两个状态数据
	 *
	 * @param other 需要比较的对象
	 * @return 相对于other, 发生变化的信息
	 */
	public Set<ChangedField> diff(SwitcherStatus other) {
		// Maps are compared with Map.equals, so entry order does not matter. The builder drops the
		// repeated Timestamp, so a changed state and schedule give {State, Timestamp,
		// ScheduledActions}.
		ImmutableSet.Builder changed = ImmutableSet.builder();
		if (!getSignalStrength().equals(other.getSignalStrength())) {
			changed.add(ChangedField.SignalLevel);
			changed.add(ChangedField.Timestamp);
		}

		if (!getSwitcherStates().equals(other.getSwitcherStates())) {
			changed.add(ChangedField.State);
			changed.add(ChangedField.Timestamp);
		}

		if (!getSwitcherActions().equals(other.getSwitcherActions())) {
			changed.add(ChangedField.ScheduledActions);
			changed.add(ChangedField.Timestamp);
		}
		return changed.build();
	}

	public SignalStrength getSignalStrength() {
		return this.signalStrength;
	}

	public Map getSwitcherActions() {
		return this.switcherActions;
	}

	public Map getSwitcherStates() {
		return this.switcherStates;
	}

	@Override
	public boolean equals(final Object o) {
		// Equality includes the timestamp, so readings with equal maps and signal but different
		// times are unequal even though diff returns an empty set.
		if (o == this) return true;
		if (!(o instanceof SwitcherStatus)) return false;
		final SwitcherStatus other = (SwitcherStatus)o;
		if (!other.canEqual((Object)this)) return false;
		if (this.getTimestamp() != other.getTimestamp()) return false;
		final java.lang.Object this$signalStrength = this.getSignalStrength();
		final java.lang.Object other$signalStrength = other.getSignalStrength();
		if (this$signalStrength == null ? other$signalStrength != null : !this$signalStrength.equals(other$signalStrength)) return false;
		final java.lang.Object this$switcherStates = this.getSwitcherStates();
		final java.lang.Object other$switcherStates = other.getSwitcherStates();
		if (this$switcherStates == null ? other$switcherStates != null : !this$switcherStates.equals(other$switcherStates)) return false;
		final java.lang.Object this$switcherActions = this.getSwitcherActions();
		final java.lang.Object other$switcherActions = other.getSwitcherActions();
		if (this$switcherActions == null ? other$switcherActions != null : !this$switcherActions.equals(other$switcherActions)) return false;
		return true;
	}

	/**
	 * @return switcherStates转为 长度为最大序号的布尔数组
	 */
	public boolean[] getSwitcherStatesArray() {
		// The array length is the largest key, or 0 for an empty map, which yields an empty array.
		var max = ((Set<Integer>) switcherStates.keySet()).stream()
			.mapToInt(Integer::intValue).max()
			.orElse(0);
		// Keys are treated as 1-based. For example, states {1=true, 3=true} give length 3 and the
		// array [true, false, true], with the unlisted switch 2 left false.
		var array = new boolean[max];
		for (Map.Entry entry : (Set<Map.Entry>) switcherStates.entrySet()) {
			// A key below 1 throws ArrayIndexOutOfBoundsException, and a null value throws
			// NullPointerException on unboxing. A non-Integer key or non-Boolean value throws
			// ClassCastException.
			array[((Integer) entry.getKey()).intValue() - 1] = (Boolean) entry.getValue();
		}
		return array;
	}

	public long getTimestamp() {
		return this.timestamp;
	}

	@Override
	public int hashCode() {
		// Hashes the same fields as equals, with multiplier 59 and 43 for null, and folds the
		// timestamp's two 32-bit halves with xor.
		final int PRIME = 59;
		int result = 1;
		final long $timestamp = this.getTimestamp();
		result = result * PRIME + (int)($timestamp >>> 32 ^ $timestamp);
		final java.lang.Object $signalStrength = this.getSignalStrength();
		result = result * PRIME + ($signalStrength == null ? 43 : $signalStrength.hashCode());
		final java.lang.Object $switcherStates = this.getSwitcherStates();
		result = result * PRIME + ($switcherStates == null ? 43 : $switcherStates.hashCode());
		final java.lang.Object $switcherActions = this.getSwitcherActions();
		result = result * PRIME + ($switcherActions == null ? 43 : $switcherActions.hashCode());
		return result;
	}

	protected boolean canEqual(final Object other) {
		return other instanceof SwitcherStatus;
	}

	/**
	 * Both maps are stored by reference, so later changes made through the caller's maps show up
	 * in this object's diff, equals and hash results.
	 */
	private SwitcherStatus(final SignalStrength signalStrength, final Map switcherStates, final Map switcherActions, final long timestamp) {
		if (signalStrength == null) {
			throw new NullPointerException("signalStrength is marked non-null but is null");
		}
		if (switcherStates == null) {
			throw new NullPointerException("switcherStates is marked non-null but is null");
		}
		if (switcherActions == null) {
			throw new NullPointerException("switcherActions is marked non-null but is null");
		}
		this.signalStrength = signalStrength;
		this.switcherStates = switcherStates;
		this.switcherActions = switcherActions;
		this.timestamp = timestamp;
	}

	/**
	 * Repeats the constructor's checks, so nulls are reported from the factory.
	 */
	public static SwitcherStatus create(final SignalStrength signalStrength, final Map switcherStates, final Map switcherActions, final long timestamp) {
		if (signalStrength == null) {
			throw new NullPointerException("signalStrength is marked non-null but is null");
		}
		if (switcherStates == null) {
			throw new NullPointerException("switcherStates is marked non-null but is null");
		}
		if (switcherActions == null) {
			throw new NullPointerException("switcherActions is marked non-null but is null");
		}
		return new SwitcherStatus(signalStrength, switcherStates, switcherActions, timestamp);
	}

	// The names the hub server reads this snapshot by.

	public SignalStrength getSignalLevel() {
		return signalStrength;
	}

	/**
	 * Same map as getSwitcherStates.
	 */
	public Map getState() {
		return switcherStates;
	}

	/**
	 * Same map as getSwitcherActions.
	 */
	public Map getSchedule() {
		return switcherActions;
	}
}
