/*
 * Turns incoming device events into attribute writes for ZalrevelPir devices. send and sendAll
 * drop events whose origin source is not 1, resolve the device, apply the filter, and then hold
 * the device in currentDevice. While it is held, each event dispatches back through apply to
 * visitVoltage, visitSignal or onEvent. Each of these writes one attribute through a ValueWriter
 * that the factory makes for that device. startListening registers with the session registry and
 * starts a voltage read for each active ZalrevelPir session that passes the filter.
 */
package app.device2;

import app.ble.event.BleEventAdapter;
import app.ble.event.SignalEvent;
import app.ble.event.VoltageEvent;
import app.connection.SessionRegistry;
import app.zalrevel.ZalrevelListener;
import app.zalrevel.TimestampEvent;
import app.protocol2.ComponentLookup;
import app.protocol2.DataEntry;
import app.protocol2.EventSink;
import app.protocol2.TimedEvent;
import device.DeviceCategory;
import device.HostedDevice;
import com.google.common.base.Preconditions;

import java.time.ZoneId;
import java.util.Optional;

import timber.log.Timber;

public class PirDataHandler extends BleEventAdapter implements EventSink, ZalrevelListener {

    public interface SyncHandlerFactory {

        /**
         * Called once per handled event, so every write uses a writer made for the device being
         * processed.
         */
        ValueWriter create(HostedDevice device);
    }

    public interface DeviceResolver {

        HostedDevice resolve(DataEntry entry);
    }

    public interface DeviceFilter {

        boolean test(HostedDevice device);
    }

    private final DeviceResolver deviceResolver;
    private final DeviceFilter deviceFilter;
    private final SyncHandlerFactory syncHandlerFactory;
    private final SessionRegistry deviceManager;
    private final ComponentLookup dispatcher = ComponentLookup.of(this, ZalrevelListener.class);

    public PirDataHandler(DeviceResolver deviceResolver,
                          DeviceFilter deviceFilter,
                          SyncHandlerFactory syncHandlerFactory,
                          SessionRegistry deviceManager) {
        this.deviceResolver = deviceResolver;
        this.deviceFilter = deviceFilter;
        this.syncHandlerFactory = syncHandlerFactory;
        this.deviceManager = deviceManager;
    }

    private static boolean isZalrevelPir(HostedDevice device) {
        return device.getCategory() == DeviceCategory.ZalrevelPir;
    }

    private void readVoltageOnSync(HostedDevice device) {
        // Errors are logged and then turned into completion, so a failed connect never reaches the
        // bare subscribe, which has no error consumer and would pass the error to RxJava's global
        // handler.
        deviceManager.getConfig()
                .createPairingTracker(device)
                .connect()
                .doOnComplete(() -> logVoltageRequested(device))
                .doOnError(throwable -> logVoltageFailure(device, (Throwable) throwable))
                .onErrorComplete()
                .subscribe();
    }

    private static void logVoltageRequested(HostedDevice device) {
        Timber.tag("pir_data_handler")
                .i("Voltage is read on sync start for: %s", device.getLogicalId());
    }

    private static void logVoltageFailure(HostedDevice device, Throwable throwable) {
        Timber.tag("pir_data_handler")
                .e("Failed to read voltage on sync start for: %s", device.getLogicalId());
    }

    @Override
    public void onEvent(TimestampEvent event) {
        HostedDevice d = requireDevice();
        // Attribute 3 receives the event's local date-time converted with the system default zone,
        // so the same local time gives different epoch milliseconds on devices set to different
        // zones.
        syncHandlerFactory.create(d)
                .writeLongValue(3, event.getTimestamp(),
                        event.getTimestamp3()
                                .atZone(ZoneId.systemDefault())
                                .toInstant()
                                .toEpochMilli());
    }

    /**
     * Non-null only while send or sendAll is applying events; visits outside that window make
     * requireDevice throw IllegalStateException.
     */
    private HostedDevice currentDevice;

    private HostedDevice requireDevice() {
        if (currentDevice != null) {
            return currentDevice;
        }
        throw new IllegalStateException();
    }

    @Override
    public Optional find(Class marker) {
        return dispatcher.find(marker);
    }

    @Override
    public void sendAll(TimedEvent... events) {
        // An empty array throws IllegalArgumentException.
        Preconditions.checkArgument(events.length > 0, "No events is received");
        TimedEvent first = events[0];
        // Only the first event's origin is checked, and its device is used for the whole batch.
        if (first.getOrigin().getSource() != 1) {
            return;
        }
        HostedDevice d = deviceFromEvent(first);
        if (!deviceFilter.test(d)) {
            return;
        }
        currentDevice = d;
        // Each apply calls back into the visit methods, which read currentDevice, so it must be
        // set before this loop and cleared after it.
        for (TimedEvent event : events) {
            event.apply(this);
        }
        currentDevice = null;
    }

    @Override
    public void visitVoltage(VoltageEvent event) {
        HostedDevice d = requireDevice();
        syncHandlerFactory.create(d)
                .writeInt(2, event.getTimestamp(), event.getMillivolts());
    }

    @Override
    public void visitSignal(SignalEvent event) {
        HostedDevice d = requireDevice();
        syncHandlerFactory.create(d)
                .writeKind(1, event.getTimestamp(), event.getSignal());
    }

    public void startListening() {
        // Registers this handler for ZalrevelPir before starting voltage reads on the sessions
        // that are already active.
        deviceManager.notifyUpdated(DeviceCategory.ZalrevelPir, this);
        deviceManager.activeSessions()
                .stream()
                .filter(PirDataHandler::isZalrevelPir)
                .filter(deviceFilter::test)
                .forEach(this::readVoltageOnSync);
    }

    public void stopListening() {
        deviceManager.notifyCreated(DeviceCategory.ZalrevelPir, this);
    }

    @Override
    public void send(TimedEvent event) {
        // Same source, device and filter checks as sendAll, for a single event.
        if (event.getOrigin().getSource() != 1) {
            return;
        }
        HostedDevice d = deviceFromEvent(event);
        if (!deviceFilter.test(d)) {
            return;
        }
        currentDevice = d;
        event.apply(this);
        currentDevice = null;
    }

    private HostedDevice deviceFromEvent(TimedEvent event) {
        // The resolver must return a device, because a null result fails on getCategory. The
        // precondition rejects any device that is not ZalrevelPir.
        HostedDevice d = deviceResolver.resolve(event.getOrigin());
        Preconditions.checkArgument(d.getCategory() == DeviceCategory.ZalrevelPir);
        return d;
    }

    /**
     * Static entry point to readVoltageOnSync, for BatteryConsumer.
     */
    public static void onDeviceAdded(PirDataHandler handler, HostedDevice device) {
        handler.readVoltageOnSync(device);
    }
}
