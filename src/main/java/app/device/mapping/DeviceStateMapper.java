/*
 * Builds the display entity for one battery device. The device is first converted into a
 * BatteryEntity by the injected converter. Its statistics stream from the ProfileStore then
 * supplies charge, temperature, current, capacity, time and voltage, each formatted through
 * BatteryFormatter. The result pairs that single battery with these device-level values.
 */
package app.device.mapping;

import app.battery.TemperatureLevel;
import app.battery2.BatteryDevice;
import app.battery4.StatsSource;
import app.fenvivio.BatteryEntity;
import app.fenvivio.DeviceEntity;
import app.collect.CollectionUtils;
import app.convert.Converter;
import app.device4.ProfileStore;
import app.reflect.ChargeState;
import app.reflect.DeviceState;
import app.reflect.Temperature;
import device.PhysicalDeviceType;

public final class DeviceStateMapper
        implements Converter {

    private final BatteryFormatter settings;
    private final DeviceState connectivity;
    private final ProfileStore store;
    private final Converter converter;

    public DeviceStateMapper(ProfileStore store,
                             Converter converter,
                             DeviceState connectivity,
                             BatteryFormatter settings) {
        this.store = store;
        this.converter = converter;
        this.connectivity = connectivity;
        this.settings = settings;
    }

    @Override
    public Object convert(Object logicalDevice) {
        // Input must be a BatteryDevice; the cast fails otherwise.
        return buildDeviceInfo((BatteryDevice) logicalDevice);
    }


    /**
     * Builds the device entity for a single battery device.
     */
    public DeviceEntity buildDeviceInfo(BatteryDevice logicalDevice) {
        // The converter must return a BatteryEntity for a BatteryDevice; any other result type
        // fails this cast.
        final BatteryEntity device = (BatteryEntity) converter.convert(logicalDevice);
        final StatsSource statsTracker = this.store.openStream(logicalDevice.identifier());

        final Temperature ampHours = statsTracker.getReading();
        final long lastTimestamp = statsTracker.getUptime();
        final int amps = statsTracker.getPeak();
        // Charge defaults to 0 when the stats have no code. The peak current drives both the
        // formatted current and the charging state, and connectivity.getCount() is passed to the
        // temperature formatter.
        final DeviceEntity.DeviceEntityBuilder builder = DeviceEntity
                .builder()
                .setBatteries(CollectionUtils.toList(device))
                .setStateOfCharge(statsTracker.getOptionalCode().orElse(0))
                .setTemperatureLevel(TemperatureLevel.fromSensor(ampHours))
                .setTemperatureFormatted(settings.formatMetric(ampHours, connectivity.getCount()))
                .setCurrentFormatted(settings.formatCurrent(amps))
                .setChargingState(ChargeState.fromCurrent(amps))
                .setUsedCapacity(settings.formatSeconds(statsTracker.getLevel()))
                .setTimeRemaining(settings.formatDuration(statsTracker.getCount()))
                .setBeldaDorOptionRequired(statsTracker.isCharging())
                .setTemperatureState(statsTracker.getMode())
                .setMultiplexer(logicalDevice.getDevice().type() == PhysicalDeviceType.Multiplexer)
                .setCalibrating(statsTracker.isActive())
                .setVoltageFormatted(settings.formatPower(statsTracker.getTemperature()));

        // A zero uptime is treated as no last reading, which leaves the short last-time field
        // unset rather than formatting zero.
        if (lastTimestamp != 0) {
            builder.setFormattedShortLastTime(settings.formatRelativeTime(lastTimestamp));
        }
        return builder.build();
    }
}
