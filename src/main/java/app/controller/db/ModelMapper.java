/*
 * Converts between the Room row classes of this package and the app.braromex models, in both
 * directions. The to* methods read public row fields into a model builder and return the built
 * model. toStatusModel and toGroupModel also take objects the row does not hold: a PhysicalDevice
 * and a controller collection. The copy* methods write model getters into a row the caller
 * supplies and return that same row, and each from* method is a copy* call on a freshly
 * constructed row. No state is kept, so the methods may be called in any order.
 */
package app.controller.db;

import app.braromex.PeldevikBoostSettings;
import app.braromex.PeldevikController;
import app.braromex.PeldevikControllerProfile;
import app.braromex.PeldevikControllerSettings;
import app.reflect.Temperature;
import device.PhysicalDevice;

import java.util.Collection;

/**
 * Static conversions between Room row classes and app.braromex models. The to* methods build
 * models from rows. The from* and copy* methods write model values into rows.
 */
public abstract class ModelMapper {

	/**
	 * Reads the same eight BoostRecord fields that copyHandleFields writes back, so a row to model
	 * to row pass touches the same fields.
	 */
	public static PeldevikBoostSettings toHandleModel(BoostRecord handle) {
		return PeldevikBoostSettings.builder()
				.controllerProfileId(handle.profileUuid)
				.systemVoltageType(handle.systemVoltageType)
				.systemVoltageMultiplier(handle.systemVoltageMultiplier)
				.controllerType(handle.controllerType)
				.alarmVoltage(handle.alarmVoltage)
				.lightControlDelay(handle.lightControlDelay)
				.lightControlVoltage(handle.lightControlVoltage)
				.loadWorkingMode(handle.loadWorkingMode)
				.build();
	}

	/**
	 * Only uuid and friendlyName come from the row, and the host is whatever device the caller
	 * passes; copyStatusFields writes back neither uuid nor the host.
	 */
	public static PeldevikController toStatusModel(Controller status, PhysicalDevice target) {
		return PeldevikController.builder()
				.identifier(status.uuid)
				.friendlyName(status.friendlyName)
				.host(target)
				.build();
	}

	public static PeldevikControllerProfile toSensorModel(ControllerProfile sensor) {
		// The row keeps the lithium cutoff as a nullable Float in kelvin. A null stays null
		// instead of reaching floatValue, where unboxing it would throw.
		Float cutoffValue = sensor.liMinTempChargeCutoffVoltage;
		Temperature cutoffTemperature = cutoffValue == null ? null : Temperature.fromKelvin(cutoffValue.floatValue());
		return PeldevikControllerProfile.newBuilder()
				.setUniqueId(sensor.uuid)
				.setName(sensor.name)
				.setChargeCompensationInclinationVoltage(sensor.chargeCompensationInclinationVoltage)
				.setMaxLimitChargeCompensationVoltage(sensor.maxLimitChargeCompensationVoltage)
				.setMinLimitChargeCompensationVoltage(sensor.minLimitChargeCompensationVoltage)
				.setLithiumMinimumTempChargeCutOffVoltage(cutoffTemperature)
				.setOverVoltageCutOffVoltage(sensor.overVoltageCutoff)
				.setOverVoltageCutOffChargeRestartVoltage(sensor.overVoltageCutoffChargeRestartVoltage)
				.setUnderVoltageWarningIndicatorResetVoltage(sensor.underVoltWarningIndicatorReset)
				.setUnderVoltageWarningIndicatorOnVoltage(sensor.underVoltWarningIndicatorOn)
				.setLowVoltageReconnect(sensor.lowVoltageReconnect)
				.setLowVoltageDisconnect(sensor.lowVoltageDisconnect)
				.setEqualizeDesulphationVoltage(sensor.equalizeDesulphationVoltage)
				.setBoostChargeVoltage(sensor.boostChargeVoltage)
				.setFloatChargeVoltage(sensor.floatChargeVoltage)
				.setBoostChargeRestartVoltage(sensor.boostChargeRestartVoltage)
				.setEqualizeDuration(sensor.equalizeDuration)
				.setBoostDurationTime(sensor.boostDurationTime)
				.setBoostEqualizingChargeInterval(sensor.boostEqualizingChargeInterval)
				.setSlimEqualizingChargeInterval(sensor.slimEqualizingChargeInterval)
				.build();
	}

	/**
	 * The row and model names differ for several fields; for example, configurationProfileUuid
	 * feeds the controller profile id and batteryTotalCapacity feeds the battery designed
	 * capacity. copySummaryFields applies the same ten pairs in reverse.
	 */
	public static PeldevikControllerSettings toSummaryModel(ControllerSettings summary) {
		return PeldevikControllerSettings.newBuilder()
				.setCutOffVoltage(summary.cutoffVoltage)
				.setRestoreVoltage(summary.restoreVoltage)
				.setLoadPortControlType(summary.loadPortControlType)
				.setTimerOnValue(summary.timerOn)
				.setTimerOffValue(summary.timerOff)
				.setTimeSynchronizationTimeStamp(summary.lastTimeSyncTimestamp)
				.setControllerProfileId(summary.configurationProfileUuid)
				.setSystemVoltageType(summary.systemVoltageType)
				.setSystemVoltageMultiplier(summary.systemVoltageMultiplier)
				.setBatteryDesignedCapacity(summary.batteryTotalCapacity)
				.build();
	}

	/**
	 * The model type is fully qualified because the row class PeldevikGroup in this package has
	 * the same simple name. The units collection is handed to setMoonrays as given, and the row's
	 * workspaceProfileUuid is not carried into the model.
	 */
	public static app.braromex.PeldevikGroup toGroupModel(PeldevikGroup details, Collection<PeldevikController> units) {
		return app.braromex.PeldevikGroup.newBuilder()
				.setIdentifier(details.uuid)
				.setName(details.name)
				.setMoonrays(units)
				.build();
	}

	/**
	 * Builds an unsaved amperage row: label holds the controller id, startTime holds weekStart and
	 * endTime holds the total amperage. This matches how PeldevikDao binds label to peldevik_id,
	 * startTime to timestamp and endTime to amperage. id is not set here.
	 */
	public static SnapshotRecord createAmperageRecord(String peldeVikId, long weekStart, int totalAmperage) {
		SnapshotRecord amperageRecord = new SnapshotRecord();
		amperageRecord.label = peldeVikId;
		amperageRecord.startTime = weekStart;
		amperageRecord.endTime = totalAmperage;

		return amperageRecord;
	}

	public static BoostRecord fromHandleModel(PeldevikBoostSettings source) {
		return copyHandleFields(new BoostRecord(), source);
	}

	public static ControllerSettings fromSummaryModel(PeldevikControllerSettings source) {
		return copySummaryFields(new ControllerSettings(), source);
	}

	public static PeldevikGroup fromGroupModel(app.braromex.PeldevikGroup group) {
		return copyGroupFields(new PeldevikGroup(), group);

	}

	/**
	 * Writes into the given row and returns it. A caller can therefore refresh a row it already
	 * holds, keeping fields this method does not touch, or start from a new row as fromHandleModel
	 * does.
	 */
	public static BoostRecord copyHandleFields(BoostRecord target, PeldevikBoostSettings source) {
		target.profileUuid = source.getControllerProfileId();
		target.systemVoltageType = source.getSystemVoltageType();
		target.systemVoltageMultiplier = source.getSystemVoltageMultiplier();
		target.controllerType = source.getControllerType();
		target.alarmVoltage = source.getAlarmVoltage();
		target.lightControlDelay = source.getLightControlDelay();
		target.lightControlVoltage = source.getLightControlVoltage();
		target.loadWorkingMode = source.getLoadWorkingMode();

		return target;
	}

	public static Controller copyStatusFields(Controller target, PeldevikController source) {
		// Only deviceId and friendlyName are written. deviceId is set to 1 whatever the source
		// holds, and uuid and every other row field keep their previous values.
		target.deviceId = 1;
		target.friendlyName = source.getFriendlyName();

		return target;
	}

	/**
	 * uuid is not written here, although toSensorModel reads it, so the target keeps whatever uuid
	 * it already has.
	 */
	public static ControllerProfile copySensorFields(ControllerProfile target, PeldevikControllerProfile source) {
		target.name = source.getName();
		target.chargeCompensationInclinationVoltage = source.getChargeCompensationInclinationVoltage();
		target.maxLimitChargeCompensationVoltage = source.getMaxLimitChargeCompensationVoltage();
		target.minLimitChargeCompensationVoltage = source.getMinLimitChargeCompensationVoltage();
		// Turns the model Temperature back into a kelvin Float, the unit toSensorModel reads it
		// in; a null Temperature stores null.
		target.liMinTempChargeCutoffVoltage = source.getLithiumMinimumTempChargeCutOffVoltage() != null ?
				Float.valueOf(source.getLithiumMinimumTempChargeCutOffVoltage().getKelvin()) :
				null;
		target.overVoltageCutoff = source.getOverVoltageCutOffVoltage();
		target.overVoltageCutoffChargeRestartVoltage = source.getOverVoltageCutOffChargeRestartVoltage();
		target.underVoltWarningIndicatorReset = source.getUnderVoltageWarningIndicatorResetVoltage();
		target.underVoltWarningIndicatorOn = source.getUnderVoltageWarningIndicatorOnVoltage();
		target.lowVoltageReconnect = source.getLowVoltageReconnect();
		target.lowVoltageDisconnect = source.getLowVoltageDisconnect();
		target.equalizeDesulphationVoltage = source.getEqualizeDesulphationVoltage();
		target.boostChargeVoltage = source.getBoostChargeVoltage();
		target.floatChargeVoltage = source.getFloatChargeVoltage();
		target.boostChargeRestartVoltage = source.getBoostChargeRestartVoltage();
		target.equalizeDuration = source.getEqualizeDuration();
		target.boostDurationTime = source.getBoostDurationTime();
		target.boostEqualizingChargeInterval = source.getBoostEqualizingChargeInterval();
		target.slimEqualizingChargeInterval = source.getSlimEqualizingChargeInterval();

		return target;
	}

	public static ControllerSettings copySummaryFields(ControllerSettings target, PeldevikControllerSettings source) {
		target.cutoffVoltage = source.getCutOffVoltage();
		target.restoreVoltage = source.getRestoreVoltage();
		target.loadPortControlType = source.getLoadPortControlType();
		target.timerOn = source.getTimerOnValue();
		target.timerOff = source.getTimerOffValue();
		target.lastTimeSyncTimestamp = source.getTimeSynchronizationTimeStamp();
		target.configurationProfileUuid = source.getControllerProfileId();
		target.systemVoltageType = source.getSystemVoltageType();
		target.systemVoltageMultiplier = source.getSystemVoltageMultiplier();
		target.batteryTotalCapacity = source.getBatteryDesignedCapacity();

		return target;
	}

	/**
	 * Writes only uuid and name, with uuid taken from getLogicalId. workspaceProfileUuid is left
	 * untouched, so a row from fromGroupModel has it null, and PeldevikDao.insertGroup would bind
	 * NULL for that column.
	 */
	public static PeldevikGroup copyGroupFields(PeldevikGroup target, app.braromex.PeldevikGroup source) {
		target.uuid = source.getLogicalId();
		target.name = source.getName();

		return target;
	}

}
