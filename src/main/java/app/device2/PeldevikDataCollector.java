/*
 * Turns Peldevik controller events and stored settings into numbered column writes on a per-device
 * ValueWriter, then commits each tracked device's writer. send and sendAll keep only source-1
 * events from accepted devices and set currentDevice while the visit methods run, so every visit
 * writes through that device's writer. start registers with the session registry, runs active
 * accepted Peldevik sessions through a DeviceSyncConsumer, starts stored-settings reads for each
 * tracked id and subscribes to deadline changes; stop undoes the registrations. The set deviceIds
 * is the shared state: the registry listener adds and removes ids, and every commit walks it.
 */
package app.device2;

import app.boost.BoostSessionConfiguration;
import app.ble.event.BleEventAdapter;
import app.ble.event.ReportEvent;
import app.ble.event.SignalEvent;
import app.connection.SessionRegistry;
import app.events.BooleanEvent;
import app.events.CountEvent;
import app.events.EventVisitor;
import app.events.IntEvent;
import app.events.ItemEvent;
import app.events.ModelEvent;
import app.events.ProfileEvent;
import app.events.SensorEvent;
import app.events.TimeRangeEvent;
import app.events.TimestampEvent;
import app.events2.IntValueEvent;
import app.events2.ListEvent;
import app.events2.MultiEvent;
import app.events2.ObjectEvent;
import app.events2.StringEvent;
import app.peldevik.BatteryCommands;
import app.peldevik.BatteryController;
import app.peldevik.DeviceInfo;
import app.peldevik.EnergyStatistic;
import app.peldevik.SessionConfig;
import app.braromex.ControllerService;
import app.braromex.PeldevikController;
import app.braromex.PeldevikControllerProfile;
import app.protocol2.ComponentLookup;
import app.protocol2.DataEntry;
import app.protocol2.EventSink;
import app.protocol2.TimedEvent;
import app.reflect.Bindings;
import app.reflect.DeviceState;
import app.hub.HubRemoteId;
import app.stats.StatsHandler;

import device.DeviceCategory;
import device.HostedDevice;

import com.google.common.base.Preconditions;

import com.google.common.collect.Sets;

import java.time.Duration;
import java.time.LocalTime;
import java.util.Optional;

import java.util.Arrays;
import java.util.Set;
import io.reactivex.disposables.CompositeDisposable;
import timber.log.Timber;

/**
 * Collects Peldevik controller readings into per-device writers. Live events arrive through send
 * and sendAll. Stored settings are pulled at start for every known id. Accumulated data is
 * committed on each deadline tick and on each accepted device update.
 */
public class PeldevikDataCollector
        extends BleEventAdapter
        implements EventSink, EventVisitor, app.events2.EventVisitor {

    /**
     * Built over this instance and both EventVisitor interfaces; find hands every capability
     * lookup to it.
     */
    private final ComponentLookup capabilityHelper = ComponentLookup.ofAll(this,
            Arrays.asList(EventVisitor.class, app.events2.EventVisitor.class));
    /**
     * Keeps deviceIds in step with the registry and ignores any device that is not a
     * PeldevikController: creation or addition drops the id, and an accepted update adds it and
     * commits at once.
     */
    private final SessionRegistry.RegistryListener deviceListener = new SessionRegistry
            .NoOpRegistryListener() {

        @Override
        public void onCreated(HostedDevice device) {
            if (device.getCategory() != DeviceCategory.PeldevikController) {
                return;
            }

            deviceIds.remove(device.getLogicalId());
        }

        @Override
        public void onAdded(HostedDevice device) {
            if (device.getCategory() != DeviceCategory.PeldevikController) {
                return;
            }

            deviceIds.remove(device.getLogicalId());
        }

        @Override
        public void onUpdated(HostedDevice device) {
            if (device.getCategory() != DeviceCategory.PeldevikController) {
                return;
            }

            // The same filter gates live events in send and sendAll, so a rejected device's id is
            // never added here.
            if (!deviceFilter.accepts(device)) {
                return;
            }

            deviceIds.add(device.getLogicalId());
            // Commits every tracked id, not only the updated one.
            sendAccumulatedData();
        }
    };
    private final DeviceResolver deviceResolver;
    private final DeviceFilter deviceFilter;
    private final DataWriterFactory dataWriterFactory;
    private final SessionRegistry deviceManager;
    private final ControllerService registry2;
    private final StatsHandler updateScheduler;
    private final DeviceState configProvider;
    /**
     * Logical ids whose writers are committed; being a HashSet, duplicates collapse and commit
     * order is unspecified.
     */
    private final Set<String> deviceIds;
    /**
     * Holds the deadline subscription made in start; stop clears it.
     */
    private final CompositeDisposable disposables;
    /**
     * Device whose events are being dispatched; send and sendAll set it before applying events and
     * reset it to null afterwards.
     */
    private HostedDevice currentDevice;

    public PeldevikDataCollector(
            DeviceResolver deviceResolver,
            DeviceFilter deviceFilter,
            DataWriterFactory dataWriterFactory,
            SessionRegistry deviceManager,
            ControllerService registry2,
            StatsHandler updateScheduler,
            DeviceState configProvider) {
        this.deviceResolver = deviceResolver;
        this.deviceFilter = deviceFilter;
        this.dataWriterFactory = dataWriterFactory;
        this.deviceManager = deviceManager;
        this.registry2 = registry2;
        this.updateScheduler = updateScheduler;
        this.configProvider = configProvider;
        this.deviceIds = Sets.newHashSet();
        this.disposables = new CompositeDisposable();
    }

    /**
     * Used as the first filter over active sessions in start.
     */
    private static boolean isPeldevikDevice(HostedDevice device) {
        return device.getCategory() == DeviceCategory.PeldevikController;
    }

    private void addDeviceId(HostedDevice device) {
        deviceIds.add(device.getLogicalId());
    }

    /**
     * The emitted value is ignored; each emission of the deadline stream triggers a full commit.
     */
    private void onTick(Object tick) {
        sendAccumulatedData();
    }

    /**
     * Maps the system voltage type to the code written to column 20: 12 gives 1, 24 gives 2, 36
     * gives 3, 48 gives 4 and 255 gives 0. Any other value throws IllegalArgumentException, which
     * leaves the boost read's error handler or visitPayload's caller to deal with it.
     */
    private int voltageCode(int voltageType) {
        switch (voltageType) {
            case 12:
                return 1;
            case 24:
                return 2;
            case 36:
                return 3;
            case 48:
                return 4;
            case 255:
                return 0;
            default:
                throw new IllegalArgumentException("Unknown voltage type: " + voltageType);
        }
    }

    /**
     * Every writing visit method calls this first, so invoking one outside send or sendAll throws
     * IllegalStateException before anything is written.
     */
    private HostedDevice currentDeviceOrThrow() {
        HostedDevice result = currentDevice;

        if (result == null) {
            throw new IllegalStateException();
        }

        return result;
    }

    /**
     * Preconditions throws IllegalArgumentException when the origin resolves to any category other
     * than PeldevikController.
     */
    private HostedDevice resolveDevice(TimedEvent event) {
        HostedDevice result = deviceResolver.resolve(event.getOrigin());

        Preconditions.checkArgument(result.getCategory() == DeviceCategory.PeldevikController);

        return result;
    }

    /**
     * Records the device's logical id for later reads and commits; it writes and commits nothing
     * itself.
     */
    public static void addDevice(PeldevikDataCollector collector, HostedDevice device) {
        collector.addDeviceId(device);
    }

    private void writeBatteryStats(
            ValueWriter writer,
            long timestamp,
            int controllerType,
            PeldevikControllerProfile profile) {

        // Works on the copy returned by roundedCopy rather than the caller's profile; unlike
        // writeConfigDurations, no value here is multiplied.
        profile = PeldevikControllerProfile.roundedCopy(profile);
        // Inclination is written negated, with zero kept as zero; for example 3 becomes -3.
        writer.writeInt(
                9, timestamp, profile.getChargeCompensationInclinationVoltage() != 0
                ? -profile.getChargeCompensationInclinationVoltage() : 0);
        writer.writeInt(10, timestamp, profile.getUnderVoltageWarningIndicatorResetVoltage());
        writer.writeInt(11, timestamp, profile.getUnderVoltageWarningIndicatorOnVoltage());
        // Column 12 falls back to the boost charge voltage when the desulphation voltage is null.
        writer.writeInt(
                12, timestamp, profile.getEqualizeDesulphationVoltage() != null
                ? profile.getEqualizeDesulphationVoltage() : profile.getBoostChargeVoltage());
        writer.writeInt(13, timestamp, profile.getBoostChargeVoltage());
        writer.writeInt(14, timestamp, profile.getFloatChargeVoltage());
        writer.writeInt(15, timestamp, profile.getBoostChargeRestartVoltage());
        // A null equalize duration is written as zero minutes.
        writer.writeDuration(16, timestamp, Duration.ofMinutes(
                profile.getEqualizeDuration() != null ? profile.getEqualizeDuration() : 0));
        writer.writeDuration(17, timestamp, Duration.ofMinutes(profile.getBoostDurationTime()));

        // Column 18 takes the slim interval for type 0 and the boost interval for type 1; any
        // other type leaves column 18 unwritten.
        switch (controllerType) {
            case 0: {
                writer.writeInt(18, timestamp, profile.getSlimEqualizingChargeInterval());
                return;
            }

            case 1: {
                writer.writeInt(18, timestamp, profile.getBoostEqualizingChargeInterval());
                return;
            }
        }
    }

    /**
     * Reads boost settings and statistics once each; results go to this device's writer and reach
     * the output on the next commit.
     */
    private void subscribeBoost(PeldevikController controller) {
        BatteryController boost = deviceManager.getConfig().createLinkQualityMonitor(controller);

        // Errors are logged and then swallowed by onErrorComplete, so one failed read neither
        // throws nor stops the other. The returned disposables are not kept, so stop does not
        // cancel these reads.
        boost.readSettings()
                .doOnSuccess(s -> accumulateModel(controller, (BoostSessionConfiguration) s))
                .ignoreElement()
                .doOnError(PeldevikDataCollector::logBoostError)
                .onErrorComplete()
                .subscribe();
        // Statistics arrive as a String and are written to column 21.
        boost.getStatistics()
                .doOnSuccess(s -> accumulateString(controller, (String) s))
                .ignoreElement()
                .doOnError(PeldevikDataCollector::logModelError)
                .onErrorComplete()
                .subscribe();
    }

    /**
     * Columns 45, 46 and 47 take name, address and serial number; both the stored read and
     * visitSensor use this layout.
     */
    private void writeDeviceInfo(ValueWriter writer, long timestamp, DeviceInfo info) {
        writer.writeString(45, timestamp, info.getName());
        writer.writeString(46, timestamp, info.getAddress());
        writer.writeString(47, timestamp, info.getSerialNumber());
    }

    /**
     * Ids that registry2 cannot resolve are skipped. Each commit carries the current time and the
     * next deadline, or null when none is present.
     */
    private void sendAccumulatedData() {
        for (String deviceId : deviceIds) {
            Optional<PeldevikController> deviceOpt = registry2.findNamedKey(deviceId);

            if (deviceOpt.isEmpty()) {
                continue;
            }

            PeldevikController device = deviceOpt.get();
            dataWriterFactory.writerFor(device).commit(
                    System.currentTimeMillis(),
                    (HubRemoteId) configProvider.getNextDeadline().orElse(null));
        }
    }

    /**
     * Pulls stored energy configuration and device info for Peldevik and BlackPeldevik controllers.
     */
    private void subscribePeldevik(PeldevikController controller) {
        // Energy configuration fills columns 21 to 42 and device info fills 45 to 47; both reads
        // use the same log-then-complete error handling as subscribeBoost.
        BatteryCommands peldevik = deviceManager.getConfig().createConnectionTracker(controller);
        peldevik.readEnergy()
                .doOnSuccess(c -> accumulateConfiguration(controller, (SessionConfig) c))
                .ignoreElement()
                .doOnError(PeldevikDataCollector::logConfigurationError)
                .onErrorComplete()
                .subscribe();
        peldevik.readStatistics()
                .doOnSuccess(d -> accumulateDeviceInfo(controller, (DeviceInfo) d))
                .ignoreElement()
                .doOnError(PeldevikDataCollector::logDeviceInfoError)
                .onErrorComplete()
                .subscribe();
    }

    /**
     * Writes columns 29 to 42, scaling most voltages by voltMultiplier; for example a boost charge
     * voltage of 144 with multiplier 2 writes 288 to column 38.
     */
    private void writeConfigDurations(
            ValueWriter writer,
            long timestamp,
            PeldevikControllerProfile profile,
            int voltMultiplier) {

        Integer desulphationVoltage = profile.getEqualizeDesulphationVoltage();
        // Scaled only when present, so a null desulphation voltage stays null and goes through
        // writeBoxedInt.
        desulphationVoltage = desulphationVoltage != null
                ? Integer.valueOf(desulphationVoltage * voltMultiplier)
                : desulphationVoltage;

        // A null equalize duration is passed on as null here, whereas writeBatteryStats writes
        // zero minutes.
        writer.writeElapsed(
                41, timestamp, profile.getEqualizeDuration() != null
                ? Duration.ofMinutes(profile.getEqualizeDuration()) : null);
        writer.writeDuration(42, timestamp, Duration.ofMinutes(profile.getBoostDurationTime()));

        writer.writeInt(40, timestamp, profile.getBoostChargeRestartVoltage() * voltMultiplier);
        writer.writeInt(39, timestamp, profile.getFloatChargeVoltage() * voltMultiplier);
        writer.writeInt(38, timestamp, profile.getBoostChargeVoltage() * voltMultiplier);

        writer.writeBoxedInt(37, timestamp, desulphationVoltage);

        writer.writeInt(35, timestamp, profile.getUnderVoltageWarningIndicatorOnVoltage()
                * voltMultiplier);
        writer.writeInt(36, timestamp, profile.getUnderVoltageWarningIndicatorResetVoltage()
                * voltMultiplier);

        writer.writeInt(33, timestamp, profile.getOverVoltageCutOffChargeRestartVoltage()
                * voltMultiplier);
        writer.writeInt(34, timestamp, profile.getOverVoltageCutOffVoltage()
                * voltMultiplier);
        // Column 29 is written unscaled through writeMode.
        writer.writeMode(
                29,
                timestamp,
                profile.getLithiumMinimumTempChargeCutOffVoltage());

        writer.writeInt(
                32, timestamp, profile.getMinLimitChargeCompensationVoltage()
                * voltMultiplier);
        writer.writeInt(
                31, timestamp, profile.getMaxLimitChargeCompensationVoltage()
                * voltMultiplier);

        // Inclination is negated, as in writeBatteryStats, but not scaled.
        writer.writeInt(
                30, timestamp, profile.getChargeCompensationInclinationVoltage() != 0
                ? -profile.getChargeCompensationInclinationVoltage() : 0);
    }

    /**
     * Writes columns 21 to 28 and then the profile columns. Only the load-port voltages and the
     * profile voltages are scaled; battery voltage, capacity, type and load mode are written as
     * read.
     */
    private void writeConfiguration(
            ValueWriter writer,
            long timestamp,
            SessionConfig config) {

        int voltMultiplier = config.getBatteryVoltageMultiplier();

        writer.writeInt(28, timestamp, config.getLoadPortRestoreVoltage() * voltMultiplier);
        writer.writeInt(27, timestamp, config.getLoadPortCutoffVoltage() * voltMultiplier);

        writer.writeInt(24, timestamp, config.getLoadMode());
        writer.writeInt(21, timestamp, config.getBatteryVoltage());
        writer.writeInt(23, timestamp, config.getBatteryCapacity());
        writer.writeInt(22, timestamp, config.getBatteryType());

        // The timer value is taken as milliseconds of the day and turned into nanoseconds; for
        // example 3_600_000 becomes 01:00. Negative values, or values of 86_400_000 and above,
        // make LocalTime.ofNanoOfDay throw DateTimeException.
        writer.writeTime(
                25, timestamp, LocalTime.ofNanoOfDay(config.getTimerOn() * 1_000_000L));
        writer.writeTime(
                26, timestamp, LocalTime.ofNanoOfDay(config.getTimerOff() * 1_000_000L));

        writeConfigDurations(writer, timestamp, config.getControllerProfile(), voltMultiplier);
    }

    /**
     * Shared by the stored boost read and visitPayload.
     */
    private void writeBoostSettings(
            ValueWriter writer,
            long timestamp,
            BoostSessionConfiguration settings) {

        writer.writeInt(19, timestamp, settings.getBatteryType());
        // An unknown voltage type throws here, after column 19 but before column 20 and the
        // battery columns are written.
        writer.writeInt(20, timestamp, voltageCode(settings.getSystemVoltageType()));

        writeBatteryStats(writer, timestamp, settings.getControllerType(),
                settings.getControllerProfile());
    }

    /**
     * Starts the stored-settings reads for one id. Unresolved ids are skipped, and types other
     * than the three listed start nothing.
     */
    private void accumulateDevice(String deviceId) {
        Optional<PeldevikController> deviceOpt = registry2.findNamedKey(deviceId);

        if (deviceOpt.isEmpty()) {
            return;
        }

        PeldevikController device = deviceOpt.get();

        // Peldevik and BlackPeldevik share the command path; PeldevikBoost uses the battery
        // controller.
        switch (device.getPhysicalDevice().getType()) {
            case Peldevik:
            case BlackPeldevik:
                subscribePeldevik(device);
                break;
            case PeldevikBoost:
                subscribeBoost(device);
                break;
        }
    }

    private static void logModelError(Throwable error) {
        Timber.tag("peldevik_data_acc")
                .e(error, "Failed to accumulate device model");
    }

    /**
     * Writes with the arrival time, since a stored read carries no device timestamp.
     */
    private void accumulateModel(PeldevikController device, BoostSessionConfiguration model) {
        ValueWriter writer = dataWriterFactory.writerFor(device);
        long timestamp = System.currentTimeMillis();

        writeBoostSettings(writer, timestamp, model);
    }

    private static void logBoostError(Throwable error) {
        // All stored-read failures share this log tag.
        Timber.tag("peldevik_data_acc")
                .e(error, "Failed to accumulate Boost/Slim configuration");
    }

    /**
     * Column 21 is also written by visitCount, visitName and writeConfiguration.
     */
    private void accumulateString(PeldevikController device, String value) {
        ValueWriter writer = dataWriterFactory.writerFor(device);
        writer.writeString(21, System.currentTimeMillis(), value);
    }

    /**
     * Same column layout as visitProfile, but stamped with the arrival time.
     */
    private void accumulateConfiguration(PeldevikController device, SessionConfig config) {
        ValueWriter writer = dataWriterFactory.writerFor(device);
        long timestamp = System.currentTimeMillis();

        writeConfiguration(writer, timestamp, config);
    }

    private static void logConfigurationError(Throwable error) {
        Timber.tag("peldevik_data_acc")
                .e(error, "Failed to accumulate configuration");
    }

    /**
     * Same layout as visitSensor, but stamped with the arrival time.
     */
    private void accumulateDeviceInfo(PeldevikController device, DeviceInfo info) {
        ValueWriter writer = dataWriterFactory.writerFor(device);
        long timestamp = System.currentTimeMillis();

        writeDeviceInfo(writer, timestamp, info);
    }

    private static void logDeviceInfoError(Throwable error) {
        Timber.tag("peldevik_data_acc")
                .e(error, "Failed to accumulate device info");
    }

    /**
     * The sensor payload is a DeviceInfo and fills the same columns 45 to 47 as the stored read.
     */
    @Override
    public void visitSensor(SensorEvent event) {
        HostedDevice device = currentDeviceOrThrow();

        writeDeviceInfo(dataWriterFactory.writerFor(device), event.getTimestamp(),
                event.getSensor());
    }

    /**
     * Time range events are ignored.
     */
    @Override
    public void visitTimeRange(TimeRangeEvent event) {
    }

    /**
     * Lookups are answered by capabilityHelper, which covers both visitor interfaces.
     */
    @Override
    public Optional find(Class type) {
        return capabilityHelper.find(type);
    }

    public void start() {
        // Passes this collector with the PeldevikController category; stop makes the matching
        // notifyCreated call.
        deviceManager.notifyUpdated(DeviceCategory.PeldevikController, this);
        // Registered before the initial scan, so updates arriving during start already adjust
        // deviceIds.
        deviceManager.addListener(deviceListener);

        // Only accepted Peldevik sessions that are active now are handed to DeviceSyncConsumer;
        // later ones arrive through the listener.
        deviceManager.activeSessions().stream()
                .filter(PeldevikDataCollector::isPeldevikDevice)
                .filter(deviceFilter::accepts)
                .forEach(new DeviceSyncConsumer(this));

        // Runs after the scan so that every collected id gets its stored-settings reads.
        for (String peldevikId : deviceIds) {
            accumulateDevice(peldevikId);
        }

        // Commits at once only when the state is visible and a deadline exists; otherwise the
        // first commit waits for a tick or an update.
        if (configProvider.isVisible() && configProvider.getNextDeadline().isPresent()) {
            sendAccumulatedData();
        }

        // Each emission of the subject is mapped through getNextDeadline and then triggers onTick,
        // which commits every tracked id.
        disposables.add(configProvider
                .getSubject()
                .map(Bindings.bind(configProvider, DeviceState::getNextDeadline))
                .subscribe(this::onTick));

        // The reset is skipped when no Peldevik device was collected.
        if (!deviceIds.isEmpty()) {
            updateScheduler.onReset();
        }
    }

    /**
     * Peldevik and BlackPeldevik fill energy columns 13–20, with consumed in 13–16 and generated in
     * 17–20. PeldevikBoost writes only the generated total, to column 8. Other types throw.
     */
    @Override
    public void visitItem(ItemEvent event) {
        // Fails before any write when called outside send or sendAll.
        HostedDevice device = currentDeviceOrThrow();
        ValueWriter writer = dataWriterFactory.writerFor(device);
        EnergyStatistic item = event.getItem();

        int columnId;
        long timestamp;
        long value;

        switch (device.getPhysicalDevice().getType()) {
            case Peldevik:
            case BlackPeldevik:
                writer.writeLongValue(16, event.getTimestamp(), item.getConsumedDayEnergy());
                writer.writeLongValue(15, event.getTimestamp(), item.getConsumedMonthEnergy());
                writer.writeLongValue(14, event.getTimestamp(), item.getConsumedYearEnergy());
                writer.writeLongValue(13, event.getTimestamp(), item.getConsumedTotalEnergy());
                writer.writeLongValue(20, event.getTimestamp(), item.getGeneratedDayEnergy());
                writer.writeLongValue(19, event.getTimestamp(), item.getGeneratedMonthEnergy());
                writer.writeLongValue(18, event.getTimestamp(), item.getGeneratedYearEnergy());
                columnId = 17;
                timestamp = event.getTimestamp();
                value = item.getGeneratedTotalEnergy();
                break;
            case PeldevikBoost:
                columnId = 8;
                timestamp = event.getTimestamp();
                value = item.getGeneratedTotalEnergy();
                break;
            default:
                throw new IllegalStateException(
                        "Unexpected value: " + device.getPhysicalDevice().getType());
        }

        // Single shared write: column 17 for Peldevik and BlackPeldevik, column 8 for
        // PeldevikBoost.
        writer.writeLongValue(columnId, timestamp, value);
    }

    public void stop() {
        // Pairs with notifyUpdated in start.
        deviceManager.notifyCreated(DeviceCategory.PeldevikController, this);
        deviceManager.removeListener(deviceListener);
        // clear disposes the deadline subscription but leaves the container usable, so start can
        // subscribe again; deviceIds is kept.
        disposables.clear();
    }

    @Override
    public void visitReport(ReportEvent event) {
        // The adapter's own handling runs before the report is written as state to column 43.
        super.visitReport(event);

        HostedDevice device = currentDeviceOrThrow();

        dataWriterFactory
                .writerFor(device)
                .writeState(43, event.getTimestamp(), event.getReport());
    }

    @Override
    public void visitModel(ModelEvent event) {
        HostedDevice device = currentDeviceOrThrow();
        ValueWriter writer = dataWriterFactory.writerFor(device);

        int columnId;
        long timestamp;
        int value;

        // The count picks a column triple of max, min and index: 0 uses 7, 8 and 9; 1 uses 4, 5
        // and 6; 2 uses 10, 11 and 12. For example count 1 with min 3 writes 3 to column 5. Other
        // counts throw before anything is written.
        switch (event.getCount()) {
            case 0:
                writer.writeInt(8, event.getTimestamp(), event.getModel().getMinValue());
                writer.writeInt(7, event.getTimestamp(), event.getModel().getMaxValue());
                columnId = 9;
                timestamp = event.getTimestamp();
                value = event.getModel().getIndex();
                break;
            case 1:
                writer.writeInt(5, event.getTimestamp(), event.getModel().getMinValue());
                writer.writeInt(4, event.getTimestamp(), event.getModel().getMaxValue());
                columnId = 6;
                timestamp = event.getTimestamp();
                value = event.getModel().getIndex();
                break;
            case 2:
                writer.writeInt(11, event.getTimestamp(), event.getModel().getMinValue());
                writer.writeInt(10, event.getTimestamp(), event.getModel().getMaxValue());
                columnId = 12;
                timestamp = event.getTimestamp();
                value = event.getModel().getIndex();
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + event.getCount());
        }

        writer.writeInt(columnId, timestamp, value);
    }

    @Override
    public void visitCount(CountEvent event) {
        HostedDevice device = currentDeviceOrThrow();
        // Column 21 is shared with the name and stored statistics writes.
        dataWriterFactory.writerFor(device).writeInt(21, event.getTimestamp(), event.getCount());
    }

    @Override
    public void sendAll(TimedEvent... events) {
        // An empty batch throws IllegalArgumentException.
        Preconditions.checkArgument(events.length > 0, "No events is received");

        // The first event decides the source check and the device for the whole batch; every later
        // event is written against that same device.
        TimedEvent event = events[0];
        int source = event.getOrigin().getSource();

        // only events whose origin has source 1 are collected
        if (source != 1) {
            return;
        }

        HostedDevice device = resolveDevice(event);
        if (!deviceFilter.accepts(device)) {
            return;
        }

        // All events in the batch see the same currentDevice until the loop ends.
        currentDevice = device;
        for (TimedEvent item : events) {
            item.apply(this);
        }
        currentDevice = null;
    }

    @Override
    public void visitSignal(SignalEvent event) {
        // The adapter's own handling runs first; then the signal goes to column 1 for all three
        // Peldevik types.
        super.visitSignal(event);

        HostedDevice device = currentDeviceOrThrow();
        ValueWriter writer = dataWriterFactory.writerFor(device);

        switch (device.getPhysicalDevice().getType()) {
            case Peldevik:
            case BlackPeldevik:
            case PeldevikBoost: {
                writer.writeKind(1, event.getTimestamp(), event.getSignal());
                return;
            }

            default: {
                // Any other physical type throws IllegalStateException, so no column is written.
                throw new IllegalStateException(
                        "Unexpected value: " + device.getPhysicalDevice().getType());
            }
        }
    }

    @Override
    public void visitProfile(ProfileEvent event) {
        HostedDevice device = currentDeviceOrThrow();
        ValueWriter writer = dataWriterFactory.writerFor(device);
        long timestamp = event.getTimestamp();
        SessionConfig config = event.getProfile();

        // Live profiles use the same layout as the stored energy read, but keep the event's
        // timestamp.
        writeConfiguration(writer, timestamp, config);
    }

    @Override
    public void visitTimestamp(TimestampEvent event) {
        HostedDevice device = currentDeviceOrThrow();

        dataWriterFactory
                .writerFor(device)
                .writeLongValue(44, event.getTimestamp(), event.getTimestamp2());
    }

    /**
     * Size events are ignored.
     */
    @Override
    public void visitSize(IntValueEvent event) {
    }

    @Override
    public void visitPayload(ObjectEvent event) {
        HostedDevice device = currentDeviceOrThrow();
        long timestamp = event.getTimestamp();
        BoostSessionConfiguration settings = event.getPayload();

        // Live boost settings use the same path as the stored boost read, with the event's
        // timestamp.
        writeBoostSettings(dataWriterFactory.writerFor(device), timestamp, settings);
    }

    @Override
    public void visitSample(MultiEvent event) {
        HostedDevice device = currentDeviceOrThrow();
        ValueWriter writer = dataWriterFactory.writerFor(device);

        // Fills columns 2 to 6, with the temperature written as state in column 6.
        writer.writeInt(3, event.getTimestamp(), event.getIndex());
        writer.writeInt(4, event.getTimestamp(), event.getMaxValue());
        writer.writeInt(2, event.getTimestamp(), event.getMinValue());
        writer.writeState(6, event.getTimestamp(), event.getTemperature());
        writer.writeInt(5, event.getTimestamp(), event.getLevel());
    }

    @Override
    public void visitFlag(BooleanEvent event) {
        HostedDevice device = currentDeviceOrThrow();

        dataWriterFactory
                .writerFor(device)
                .writeBoolean(3, event.getTimestamp(), event.getFlag());
    }

    /**
     * Value events from the second event family are ignored.
     */
    @Override
    public void visitValue(app.events2.IntEvent event) {
    }

    @Override
    public void send(TimedEvent event) {
        // Single-event form of sendAll, with the same source, resolve and filter checks.
        int source = event.getOrigin().getSource();

        // only events whose origin has source 1 are collected
        if (source != 1) {
            return;
        }

        HostedDevice device = resolveDevice(event);
        if (!deviceFilter.accepts(device)) {
            return;
        }

        currentDevice = device;
        // currentDevice is set only around this call, which the visit methods rely on.
        event.apply(this);
        currentDevice = null;
    }

    @Override
    public void visitInt(IntEvent event) {
        HostedDevice device = currentDeviceOrThrow();
        // The value goes to column 2.
        dataWriterFactory.writerFor(device).writeInt(2, event.getTimestamp(), event.getValue());
    }

    @Override
    public void visitItems(ListEvent event) {
        HostedDevice device = currentDeviceOrThrow();

        dataWriterFactory
                .writerFor(device)
                .writeInt(7, event.getTimestamp(), event.getCount());
    }

    @Override
    public void visitName(StringEvent event) {
        HostedDevice device = currentDeviceOrThrow();

        dataWriterFactory
                .writerFor(device)
                .writeString(21, event.getTimestamp(), event.getName());
    }

    /**
     * Every write and every commit asks this factory for a writer, so values written earlier are
     * committed only if the same accumulating writer is returned for the device.
     */
    public interface DataWriterFactory {

        ValueWriter writerFor(HostedDevice device);
    }

    public interface DeviceResolver {
        /**
         * resolveDevice requires the returned device to be a PeldevikController.
         */
        HostedDevice resolve(DataEntry entry);
    }

    /**
     * Decides which Peldevik devices are collected, for both events and registry updates.
     */
    public interface DeviceFilter {

        /**
         * Returning false drops the device's events and keeps its id out of deviceIds on updates.
         */
        boolean accepts(HostedDevice device);
    }
}
