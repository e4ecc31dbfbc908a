/*
 * Turns parsed hub messages, each tagged with a one-byte handle, into timestamped events. It
 * passes these, along with connection and hub-identity changes, to an optional
 * ControllerApi.Listener. Each message handler resolves its handle through deviceForHandle to a
 * cached LogEntry. Most handlers then check that the device has the category their message belongs
 * to, stamp their events with a single now() reading and forward them through send or sendAll.
 * restoreDevices must install the handle-to-device map before messages arrive, because an unknown
 * handle throws. Link callbacks from BleCallbacks update the ready and connected flags and report
 * the weakly held controller as connected or disconnected.
 */
package app.ble.multiplexer;

import android.bluetooth.BluetoothDevice;

import com.gallarex.btbattery.bluetooth.impl.BleCallbacks;

import app.bluetooth.BluetoothSession;
import app.bluetooth.ConnectionFailure;
import app.bluetooth.switcher.SwitcherSessionConfig;
import app.bluetooth.switcher.SwitcherSessionConfig.SwitcherActionEntry;
import app.bluetooth.switcher.SwitcherSessionConfig.SwitcherSlot;

import app.ble.dispatch.ChargeStatusEvent;
import app.ble.dispatch.ThresholdEvent;

import app.ble.event.AtteEvent;
import app.ble.event.CapacityEvent;
import app.ble.event.CurrentEvent;
import app.ble.event.CycleCountEvent;
import app.ble.event.ReportEvent;
import app.ble.event.SignalEvent;
import app.ble.event.StateOfChargeEvent;
import app.ble.event.TimestampEvent;
import app.ble.event.VoltageEvent;

import app.event.visit.FlagEvent;
import app.event.visit.StateEvent;
import app.event.visit.TemperatureQuadEvent;

import app.events.BooleanEvent;
import app.events.CountEvent;
import app.events.IntEvent;
import app.events.ModelEvent;
import app.events.TimeRangeEvent;

import app.events2.IntValueEvent;
import app.events2.ListEvent;
import app.events2.MultiEvent;

import app.events3.ProfileEvent;
import app.events3.ToggleEvent;

import app.hub.HubRemoteId;

import app.protocol.message.MessageCallbacks;
import app.protocol.message.MessageParser;

import app.protocol2.DataEntry.LogEntry;
import app.protocol2.TimedEvent;

import app.reflect.ElectricValues;
import app.reflect.SignalStrength;
import app.reflect.Temperature;

import switcher.SwitcherEvent;

import device.DeviceCategory;
import device.Device;
import device.PhysicalDevice;
import device.PhysicalDeviceType;

import com.google.common.base.Preconditions;
import com.google.common.base.Verify;

import java.time.LocalTime;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import androidx.collection.SparseArrayCompat;
import timber.log.Timber;

final class HubSessionCallbacks
        extends BleCallbacks
        implements ControllerApi.Listener,
                   MessageCallbacks.FrameEvents,
                   MessageCallbacks.ClockEvents,
                   MessageCallbacks.StatusEvents,
                   MessageCallbacks.GroupEvents,
                   MessageCallbacks.ScheduleEvents,
                   MessageCallbacks.ResultEvents,
                   MessageParser.FrameHandler,
                   MessageParser.ResultHandler,
                   MessageParser.GroupHandler,
                   MessageParser.ClockHandler {
    /**
     * The hub that every created LogEntry is tied to; its address tags each log line.
     */
    private final PhysicalDevice hub;
    /**
     * Held weakly so these callbacks do not keep the controller alive. aliveCallbacks fails once
     * the controller has been collected.
     */
    private final WeakReference controllerRef;
    /**
     * Map from handle to Device, replaced as a whole by restoreDevices.
     */
    private final SparseArrayCompat devicesByHandle;
    /**
     * Cache of one LogEntry per handle, filled lazily by deviceForHandle and emptied whenever the
     * devices are restored.
     */
    private final SparseArrayCompat hubsByHandle;

    /**
     * Cleared on each onDeviceReady and set from outside through setReady.
     */
    private boolean ready = false;

    /**
     * Tracks bonding: true after onBonded and false after onBondingFailed. Disconnects and link
     * loss leave it unchanged.
     */
    private boolean connected = false;
    /**
     * May stay null. In that case every forwarded event and callback is dropped without error.
     */
    private ControllerApi.Listener listener;

    HubSessionCallbacks(ControllerApi controller, PhysicalDevice hubDevice) {
        hub = hubDevice;
        controllerRef = new WeakReference(controller);
        devicesByHandle = new SparseArrayCompat();
        hubsByHandle = new SparseArrayCompat();
    }

    private long now() {
        return System.currentTimeMillis();
    }

    // Log entries are created on first use for each known handle.
    private LogEntry deviceForHandle(byte handle) {
        // The byte handle widens to an int key, so (byte) 0x90 looks up key -112. A handle with no
        // device throws IllegalStateException.
        Object obj = devicesByHandle.get(handle);
        if (obj == null) {
            throw new IllegalStateException("No device found for handle: " + handle);
        }
        Device device = (Device) obj;
        LogEntry logEntry = (LogEntry) hubsByHandle.get(handle);
        // A cached entry is reused, so all events for one handle share one LogEntry until
        // restoreDevices clears the cache.
        if (logEntry == null) {
            logEntry = LogEntry.create(1, hub, device);
            hubsByHandle.put(handle, logEntry);
        }
        return logEntry;
    }


    private ControllerApi aliveCallbacks() {
        // Throws VerifyException if the weakly held controller is gone, so the link callbacks
        // never report a null session.
        return (ControllerApi) Verify.verifyNotNull((ControllerApi) controllerRef.get(), "BLE callbacks are alive while the session is not");
    }

    @Override
    public void onDeviceRenamed(final ControllerApi manager, final String name) {
        Timber.tag("ble_multiplex_callbacks").v("[%s] Hub name: %s", hub.deviceAddress(), name);

        if (listener != null) {
            listener.onDeviceRenamed(manager, name);
        }
    }


    @Override
    public void onText(byte handle, String text) {
    }

    @Override
    public void onBatteryReadings(byte handle, int voltageMv, int currentMa, int socPercent, int cycleCount) {
        LogEntry logEntry = deviceForHandle(handle);
        // This check, and each like it below, throws IllegalStateException before any event is
        // built when the handle's device has a different category.
        Preconditions.checkState(logEntry.getLog().getCategory() == DeviceCategory.Battery);
        long timestamp = now();
        // The three readings share CapacityEvent and differ only in the trailing selector: 1 for
        // voltage, 0 for current and 2 for state of charge. All four events carry the same
        // timestamp.
        CapacityEvent capacityEvent = new CapacityEvent(logEntry, timestamp, voltageMv, 1);
        CapacityEvent capacityEvent2 = (new CapacityEvent(logEntry, timestamp, currentMa, 0));
        CapacityEvent capacityEvent3 = new CapacityEvent(logEntry, timestamp, socPercent, 2);
        CycleCountEvent cycleCountEvent = new CycleCountEvent(logEntry, timestamp, cycleCount);

        sendAll(capacityEvent, capacityEvent2, capacityEvent3, cycleCountEvent);
    }

    @Override
    public void onFailure(final BluetoothSession session, final ConnectionFailure failure) {
        if (listener != null) {
            listener.onFailure(session, failure);
        }
    }

    @Override
    public void onValue(byte handle, int value) {
        LogEntry logEntry = deviceForHandle(handle);
        Preconditions.checkState(logEntry.getLog().getCategory() == DeviceCategory.PeldevikController);
        long timestamp = now();
        app.events2.IntEvent valueEvent = new app.events2.IntEvent(logEntry, timestamp, value);

        send(valueEvent);
    }

    @Override
    public void onSlotInfo(byte handle, MessageParser.ResultHandler.ScheduleEntry entry) {
        LogEntry logEntry = deviceForHandle(handle);
        Preconditions.checkState(logEntry.getLog().getCategory() == DeviceCategory.Voltmeter);

        long timestamp = now();
        // The entry's slot, state and enabled fields become the threshold start, end and amount.
        int start = entry.slot;
        int end = entry.state;
        boolean amount = entry.enabled;

        send(new ThresholdEvent(logEntry, timestamp, start, end, amount));
    }

    @Override
    public void onDeviceDisconnected(final BluetoothDevice device) {
        // The base class runs first. If the controller has been collected, aliveCallbacks then
        // throws and the listener is not told.
        super.onDeviceDisconnected(device);
        onDisconnected(aliveCallbacks());
    }

    @Override
    public void onFeatureAdded(final ControllerApi manager, final Device description) {
        Timber.tag("ble_multiplex_callbacks").v("[%s] added logical device %s", hub.deviceAddress(), description.getLogicalId());

        if (listener != null) {
            listener.onFeatureAdded(manager, description);
        }
    }

    @Override
    public void onTimeSpan(byte handle, int voltage, int current, boolean over_voltage, boolean over_current) {
        LogEntry device = deviceForHandle(handle);
        Preconditions.checkState(device.getLog().getCategory() == DeviceCategory.Battery);
        long timestamp = now();
        VoltageEvent voltageEvent = new VoltageEvent(device, timestamp, voltage);
        CurrentEvent currentEvent = new CurrentEvent(device, timestamp, current);
        // Over-voltage goes out as a StateEvent and over-current as a FlagEvent, the same pairing
        // that onStatus uses.
        StateEvent overVoltageEvent = (new StateEvent(device, timestamp, over_voltage));
        FlagEvent overCurrentEvent = new FlagEvent(device, timestamp, over_current);

        sendAll(voltageEvent, currentEvent, overVoltageEvent, overCurrentEvent);
    }

    @Override
    public void onInfo(byte handle, String name, PhysicalDeviceType type) {
    }

    @Override
    public void onRemoteIdChanged(final ControllerApi manager, final HubRemoteId hubId) {
        Timber.tag("ble_multiplex_callbacks").v("[%s] Hub ID: %s", hub.deviceAddress(), hubId);

        if (listener != null) {
            listener.onRemoteIdChanged(manager, hubId);
        }
    }


    @Override
    public void onFeatureChanged(final ControllerApi manager, final Device description) {
        Timber.tag("ble_multiplex_callbacks").v("[%s] removed logical device %s", hub.deviceAddress(), description.getLogicalId());

        if (listener != null) {
            listener.onFeatureChanged(manager, description);
        }
    }

    @Override
    public void onWindow(byte handle, int highTempMa, LocalTime stopTime, LocalTime startTime) {
        LogEntry device = deviceForHandle(handle);
        Preconditions.checkState(device.getLog().getCategory() == DeviceCategory.PeldevikController);
        long timestamp = now();
        TimeRangeEvent event = new TimeRangeEvent(device, timestamp, highTempMa, stopTime, startTime);
        send(event);
    }

    @Override
    public void onFeatureRemoved(final ControllerApi manager, final Device description) {
        Timber.tag("ble_multiplex_callbacks").v("[%s] updated logical device %s", hub.deviceAddress(), description.getLogicalId());


        if (listener != null) {
            listener.onFeatureRemoved(manager, description);
        }
    }

    @Override
    public void sendAll(final TimedEvent... events) {
        // The whole array goes to the listener in a single call, in the order the handler built
        // it.
        if (listener != null) {
            listener.sendAll(events);
        }
    }

    @Override
    public void onConnected(final BluetoothSession session) {
        if (listener != null) {
            listener.onConnected(session);
        }
    }

    @Override
    public void onDisconnected(final BluetoothSession session) {
        if (listener != null) {
            listener.onDisconnected(session);
        }
    }


    @Override
    public void onModel(byte handle, ElectricValues values) {
        LogEntry device = deviceForHandle(handle);
        Preconditions.checkState(device.getLog().getCategory() == DeviceCategory.PeldevikController);
        long timestamp = now();
        // ModelEvent's trailing selector is 0 here and in onReading, 1 in onSetting and 2 in
        // onPairInfo.
        ModelEvent event = new ModelEvent(device, timestamp, values, 0);
        send(event);
    }

    @Override
    public void onRange(byte handle, Temperature minTemp, Temperature maxTemp, Temperature warningTemp, Temperature cutoffTemp) {
        LogEntry device = deviceForHandle(handle);
        Preconditions.checkState(device.getLog().getCategory() == DeviceCategory.Battery);
        long timestamp = now();
        TemperatureQuadEvent event = new TemperatureQuadEvent(device, timestamp, minTemp, maxTemp, warningTemp, cutoffTemp);
        send(event);
    }

    @Override
    public void onGroup(byte handle, MessageCallbacks.ScheduleEvents.Data data) {
        LogEntry device = deviceForHandle(handle);
        Preconditions.checkState(device.getLog().getCategory() == DeviceCategory.PeldevikController);
        long timestamp = now();
        IntEvent intEvent = new IntEvent(device, timestamp, data.level);
        BooleanEvent booleanEvent = new BooleanEvent(device, timestamp, data.enabled);
        ReportEvent reportEvent = new ReportEvent(device, timestamp, data.temperature);
        // The group data fans out into four events. The last one carries the same high-temperature
        // window that the four-argument onWindow sends on its own.
        TimeRangeEvent timeEvent = new TimeRangeEvent(device, timestamp, data.highTempMa, data.stopTime, data.startTime);

        sendAll(intEvent, booleanEvent, reportEvent, timeEvent);
    }

    @Override
    public void onLevel(byte handle, final Temperature level) {
        LogEntry logEntry = deviceForHandle(handle);
        Preconditions.checkState(logEntry.getLog().getCategory() == DeviceCategory.Battery);
        long timestamp = now();

        send(new ReportEvent(logEntry, timestamp, level));
    }

    @Override
    public void onMeter(byte handle, MessageCallbacks.StatusEvents.Data meterData) {
        LogEntry logEntry = deviceForHandle(handle);
        Preconditions.checkState(logEntry.getLog().getCategory() == DeviceCategory.Voltmeter);
        long timestamp = now();
        ThresholdEvent thresholdEvent = new ThresholdEvent(logEntry, timestamp, meterData.thresholdStart, meterData.thresholdEnd, meterData.thresholdAmount);

        ChargeStatusEvent chargeStatusEvent = new ChargeStatusEvent(logEntry, timestamp, meterData.chargeStart, meterData.chargeEnd, meterData.chargeAmount, meterData.chargeState);


        sendAll(thresholdEvent, chargeStatusEvent);
    }

    @Override
    public void onEntries(byte handle, int slotCount, List scheduleList) {
        // There is no category check here, so any known handle is accepted. The same holds for
        // onSpanInfo, onDuration and onSignal.
        LogEntry logEntry = deviceForHandle(handle);
        long timestamp = now();
        ListEvent listEvent = new ListEvent(logEntry, timestamp, slotCount, scheduleList);

        send(listEvent);
    }

    @Override
    public void onWindow(byte handle, int voltage, int current, int stateOfCharge, int atte) {
        LogEntry logEntry = deviceForHandle(handle);
        Preconditions.checkState(logEntry.getLog().getCategory() == DeviceCategory.Battery);

        long timestamp = now();

        VoltageEvent voltageEvent = new VoltageEvent(logEntry, timestamp, voltage);
        StateOfChargeEvent stateOfChargeEvent = new StateOfChargeEvent(logEntry, timestamp, stateOfCharge);
        CurrentEvent currentEvent = new CurrentEvent(logEntry, timestamp, current);
        AtteEvent atteEvent = new AtteEvent(logEntry, timestamp, atte);

        sendAll(voltageEvent, stateOfChargeEvent, currentEvent, atteEvent);
    }

    @Override
    public void onCode(byte handle, int code) {
        LogEntry logEntry = deviceForHandle(handle);
        Preconditions.checkState(logEntry.getLog().getCategory() == DeviceCategory.PeldevikController);
        long timestamp = now();
        CountEvent countEvent = new CountEvent(logEntry, timestamp, code);

        send(countEvent);
    }

    @Override
    public void onStatusInfo(byte handle, MessageParser.ResultHandler.StatusRecord record) {
        LogEntry logEntry = deviceForHandle(handle);
        Preconditions.checkState(logEntry.getLog().getCategory() == DeviceCategory.Voltmeter);

        long timestamp = now();

        // A status record has no threshold bounds, so start and end are null and only the charging
        // flag is filled.
        ThresholdEvent thresholdEvent = new ThresholdEvent(logEntry, timestamp, null, null, record.charging);
        ChargeStatusEvent chargeStatusEvent = new ChargeStatusEvent(logEntry, timestamp, record.timestamp, record.status, record.level, record.active);
        sendAll(thresholdEvent, chargeStatusEvent);
    }

    @Override
    public void onSpanInfo(byte handle, int index, int count, Temperature temperature, int minimum, int maximum) {
        LogEntry logEntry = deviceForHandle(handle);
        long timestamp = now();
        MultiEvent multiEvent = new MultiEvent(logEntry, timestamp, index, count, temperature, minimum, maximum);

        send(multiEvent);
    }

    @Override
    public void onSpan(byte handle, int voltage, int current, int soc) {
        LogEntry logEntry = deviceForHandle(handle);
        Preconditions.checkState(logEntry.getLog().getCategory() == DeviceCategory.Battery);
        long timestamp = now();
        VoltageEvent voltageEvent = new VoltageEvent(logEntry, timestamp, voltage);
        CurrentEvent currentEvent = new CurrentEvent(logEntry, timestamp, current);
        CapacityEvent capacityEvent = new CapacityEvent(logEntry, timestamp, soc, 1);

        sendAll(voltageEvent, currentEvent, capacityEvent);
    }

    @Override
    public void onFlags(byte handle, boolean[] enabledList) {
        LogEntry logEntry = deviceForHandle(handle);
        Preconditions.checkState(logEntry.getLog().getCategory() == DeviceCategory.Switcher);
        long timestamp = now();
        ToggleEvent[] toggleEvents = new ToggleEvent[enabledList.length];

        // Switch numbers start at 1.
        int i = 0;
        // For enabledList {true, false, true}, this builds toggles 1 on, 2 off and 3 on. An empty
        // list sends an empty array.
        while (i < enabledList.length) {
            int j = i + 1;
            toggleEvents[i] = new ToggleEvent(logEntry, timestamp, j, enabledList[i]);
            i = j;
        }
        sendAll(toggleEvents);
    }

    @Override
    public void onDuration(byte handle, long duration) {
        LogEntry logEntry = deviceForHandle(handle);
        // There is no now() call here; the event carries only the received duration.
        TimestampEvent timestampEvent = new TimestampEvent(logEntry, duration);

        send(timestampEvent);
    }

    /**
     * Reflects the bonding outcome from onBonded and onBondingFailed, not whether the link is
     * currently up.
     */
    public final boolean isConnected() {
        return this.connected;
    }

    @Override
    public void onMap(byte handle, int slotCount, Map groupedEntries) {
        LogEntry device = deviceForHandle(handle);
        Preconditions.checkState(device.getLog().getCategory() == DeviceCategory.Battery);
        long timestamp = now();
        // The handle must belong to a Battery device, and the grouped map is passed on as
        // received.
        SwitcherEvent switcherEvent = new SwitcherEvent(device, timestamp, slotCount, groupedEntries);
        send(switcherEvent);
    }

    public boolean isReady() {
        return ready;
    }

    @Override
    public void onSignal(byte handle, final SignalStrength strength) {
        LogEntry logEntry = deviceForHandle(handle);
        long timestamp = now();
        SignalEvent signalEvent = new SignalEvent(logEntry, timestamp, strength);

        send(signalEvent);
    }


    @Override
    public void onPairInfo(byte handle, ElectricValues values) {
        LogEntry device = deviceForHandle(handle);
        Preconditions.checkState(device.getLog().getCategory() == DeviceCategory.PeldevikController);
        long timestamp = now();
        ModelEvent event = new ModelEvent(device, timestamp, values, 2);
        send(event);
    }

    public void broadcastToDevices(SignalStrength strength) {
        // Emits one SignalEvent per restored handle with the trailing flag set to true, each with
        // its own now() reading. Keys are cast back to byte, which finds them again in
        // deviceForHandle only for keys in -128..127.
        for (int i = 0; i < devicesByHandle.size(); i++) {
            LogEntry logEntry = deviceForHandle((byte) devicesByHandle.keyAt(i));
            SignalEvent signalEvent = new SignalEvent(logEntry, now(), strength, true);

            send(signalEvent);
        }
    }

    @Override
    public void onEnabled(byte handle, boolean enabled) {
        LogEntry logEntry = deviceForHandle(handle);
        Preconditions.checkState(logEntry.getLog().getCategory() == DeviceCategory.PeldevikController);
        long timestamp = now();
        BooleanEvent booleanEvent = new BooleanEvent(logEntry, timestamp, enabled);

        send(booleanEvent);
    }

    @Override
    public void onCount(byte handle, int status) {
        LogEntry logEntry = deviceForHandle(handle);
        Preconditions.checkState(logEntry.getLog().getCategory() == DeviceCategory.PeldevikController);
        long timestamp = now();
        IntValueEvent intValueEvent = new IntValueEvent(logEntry, timestamp, status);

        send(intValueEvent);
    }

    public void restoreDevices(SparseArrayCompat sensorMap) {
        // Clearing the cache after the swap forces new LogEntry objects, so no cached entry keeps
        // pointing at a replaced device.
        devicesByHandle.clear();
        devicesByHandle.putAll(sensorMap);
        hubsByHandle.clear();
    }

    @Override
    public void onSetting(byte handle, ElectricValues settings) {
        LogEntry device = deviceForHandle(handle);
        Preconditions.checkState(device.getLog().getCategory() == DeviceCategory.PeldevikController);
        long timestamp = now();
        ModelEvent event = new ModelEvent(device, timestamp, settings, 1);
        send(event);
    }


    public void setListener(ControllerApi.Listener listener) {
        // Replaces any earlier listener; passing null stops all forwarding.
        this.listener = listener;
    }

    @Override
    public void onSchedule(byte handle, Map schedule) {
        LogEntry logEntry = deviceForHandle(handle);
        Preconditions.checkState(logEntry.getLog().getCategory() == DeviceCategory.Switcher);
        long timestamp = now();
        SwitcherSessionConfig switcherSessionConfig = new SwitcherSessionConfig();
        // Slots go into the map returned by getActions(), keyed by the schedule's slot index, and
        // each slot is created the first time its index appears.
        Map<Integer, SwitcherSlot> map = switcherSessionConfig.getActions();
        for (Object item : schedule.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            int entryIndex = (Integer) entry.getKey();
            SwitcherSlot slot = map.get(entryIndex);
            if (slot == null) {
                slot = new SwitcherSlot(entryIndex);
                map.put(entryIndex, slot);
            }
            // Each value must be a List of SwitcherActionEntry, or the cast throws. An action
            // whose index repeats within a slot replaces the earlier one.
            for (Object action : (List) entry.getValue()) {
                SwitcherActionEntry actionEntry = (SwitcherActionEntry) action;
                slot.getEntries().put(actionEntry.getIndex(), actionEntry);
            }
        }
        ProfileEvent profileEvent = new ProfileEvent(logEntry, timestamp, switcherSessionConfig);
        send(profileEvent);
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    @Override
    public void onDeviceReady(final BluetoothDevice device) {
        super.onDeviceReady(device);
        // Each ready link resets ready to false before the connection is reported; only setReady
        // turns it back on.
        this.ready = false;
        onConnected(aliveCallbacks());
    }

    @Override
    public void onStatus(byte handle, int voltageMv, int socPercent, int currentMa, int attePercent, boolean overVoltage, boolean overCurrent) {
        LogEntry logEntry = deviceForHandle(handle);
        Preconditions.checkState(logEntry.getLog().getCategory() == DeviceCategory.Battery);
        long timestamp = now();

        VoltageEvent voltageEvent = new VoltageEvent(logEntry, timestamp, voltageMv);
        StateOfChargeEvent stateOfChargeEvent = new StateOfChargeEvent(logEntry, timestamp, socPercent);
        CurrentEvent currentEvent = new CurrentEvent(logEntry, timestamp, currentMa);
        AtteEvent atteEvent = new AtteEvent(logEntry, timestamp, attePercent);
        StateEvent overVoltageEvent = new StateEvent(logEntry, timestamp, overVoltage);
        FlagEvent overCurrentEvent = new FlagEvent(logEntry, timestamp, overCurrent);

        // The six events from one status message share one timestamp.
        sendAll(voltageEvent, stateOfChargeEvent, currentEvent, atteEvent, overVoltageEvent, overCurrentEvent);
    }

    @Override
    public void onLabel(byte handle, String label) {
    }

    @Override
    public void onPair(byte handle, int capacity, int cycleCount) {
        LogEntry logEntry = deviceForHandle(handle);
        Preconditions.checkState(logEntry.getLog().getCategory() == DeviceCategory.Battery);
        long timestamp = now();
        CapacityEvent capacityEvent = new CapacityEvent(logEntry, timestamp, capacity, 2);
        CycleCountEvent cycleCountEvent = new CycleCountEvent(logEntry, timestamp, cycleCount);

        sendAll(capacityEvent, cycleCountEvent);
    }

    @Override
    public void send(final TimedEvent event) {
        // Single events follow the same rule as sendAll and are dropped when no listener is set.
        if (listener != null) {
            listener.send(event);
        }
    }

    @Override
    public void onIdle(byte handle) {
    }

    @Override
    public void onLinkLossOccurred(final BluetoothDevice device) {
        super.onLinkLossOccurred(device);
        // Link loss is reported to the listener in the same way as a normal disconnect.
        onDisconnected(aliveCallbacks());
    }

    @Override
    public void onReading(byte handle, int currentMa, Temperature temperature, ElectricValues values) {
        LogEntry device = deviceForHandle(handle);
        Preconditions.checkState(device.getLog().getCategory() == DeviceCategory.PeldevikController);
        long timestamp = now();
        IntEvent intEvent = new IntEvent(device, timestamp, currentMa);
        // The reading's electrical values go out as ModelEvent selector 0, the same selector
        // onModel uses.
        ModelEvent modelEvent = new ModelEvent(device, timestamp, values, 0);
        ReportEvent reportEvent = new ReportEvent(device, timestamp, temperature);
        sendAll(intEvent, modelEvent, reportEvent);
    }

    @Override
    public void onBonded(final BluetoothDevice device) {
        super.onBonded(device);
        // Only bonding sets connected; onDeviceReady and onConnected leave it alone.
        connected = true;
    }

    @Override
    public void onBondingFailed(final BluetoothDevice device) {
        super.onBondingFailed(device);
        connected = false;
    }
}
