/*
 * Reads hub attribute responses by handing each one to a single PacketParser and renaming its
 * callbacks to the names the multiplexer session uses. parseExtendedCommand first sorts a response
 * into recognized and unrecognized payloads through DataCallback. The six family methods each take
 * a handle, attribute code and payload and pass them to one PacketParser parse method. Each
 * listener interface extends a PacketParser listener, and its default methods forward every parser
 * callback to an abstract method with the same handle and values, so implementers supply only the
 * abstract ones. createBatteryInfo exposes the parser's frame assembler for responses that span
 * packets.
 */
package message;

import app.bluetooth.switcher.SwitcherSessionConfig.SwitcherActionEntry;
import app.protocol.message.ChargeSlot;
import app.protocol.message.PacketParser;
import app.reflect.ElectricValues;
import app.reflect.SignalStrength;
import app.reflect.Temperature;

import data.BatteryInfo;
import device.PhysicalDeviceType;

import protocol.ResponseMessages;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

/**
 * Reads a hub's attribute responses through PacketParser and reports them under the names the
 * multiplexer session uses. The response starts with the attribute code: codes 1 to 5 are the
 * attributes every device has (onFrame), the others depend on the device family (onPayload).
 */
public final class ExtendedMessageParser {
    /**
     * Every method below delegates to this one instance, so whatever the parser keeps between
     * calls is shared by all of them.
     */
    private final PacketParser parser = new PacketParser();

    /**
     * The receiver of parseExtendedCommand: the handler built there sends recognized payloads to
     * onFrame and unrecognized ones to onPayload, with handle, code and buffer unchanged.
     */
    public interface DataCallback {
        void onFrame(byte featureId, int code, ByteBuffer payload);

        void onPayload(byte featureId, int code, ByteBuffer payload);
    }

    /**
     * Model name (1), device name (2), signal (3), hardware id (4) and timestamp (5).
     */
    public interface ExtendedFrameListener extends PacketParser.StatusListener {
        void onString(byte handle, String value);

        void onName(byte handle, String name);

        void onSignal(byte handle, SignalStrength signal);

        void onDisable(byte handle);

        void onDuration(byte handle, long duration);

        void onPhysicalAddress(byte handle, String address, PhysicalDeviceType type);

        /**
         * These defaults only forward, keeping the same handle and arguments in the same order;
         * overriding one of them stops its abstract counterpart from being called.
         */
        @Override
        default void onModelName(byte kind, String modelName) {
            onString(kind, modelName);
        }

        @Override
        default void onSerialNumber(byte kind, String serial) {
            onName(kind, serial);
        }

        @Override
        default void onSignalLevel(byte kind, SignalStrength signal) {
            onSignal(kind, signal);
        }

        @Override
        default void onUnknownStatus(byte kind) {
            onDisable(kind);
        }

        @Override
        default void onTimestamp(byte kind, long timestamp) {
            onDuration(kind, timestamp);
        }

        @Override
        default void onDeviceType(byte kind, String address, PhysicalDeviceType type) {
            onPhysicalAddress(kind, address, type);
        }
    }

    /**
     * Battery attributes.
     */
    public interface ExtendedDataListener extends PacketParser.MeasurementListener {
        void onSpanFlags(byte handle, int first, int second, int third, int fourth, boolean firstFlag, boolean secondFlag);

        void onQuad(byte handle, int first, int second, int third, int fourth);

        void onLevel(byte handle, Temperature level);

        void onRange(byte handle, Temperature first, Temperature second, Temperature third, Temperature fourth);

        void onMap(byte handle, int index, Map map);

        /**
         * The packet carries the state of charge, current, voltage and remaining time (as
         * PayloadEncoder.encodeBatteryStatus writes them); onSpanFlags takes the voltage, state of
         * charge, current and remaining time (HubSessionCallbacks.onStatus).
         */
        @Override
        default void onBatteryState(byte kind, int state, int value1, int value2, int value3, boolean v1, boolean v2) {
            // Example: a packet read as state 80, value1 -5, value2 13, value3 120 arrives as
            // onSpanFlags(kind, 13, 80, -5, 120, v1, v2).
            onSpanFlags(kind, value2, state, value1, value3, v1, v2);
        }

        @Override
        default void onCellVoltages(byte kind, int v1, int v2, int v3, int v4) {
            onQuad(kind, v1, v2, v3, v4);
        }

        @Override
        default void onCurrent(byte kind, Temperature temperature) {
            onLevel(kind, temperature);
        }

        @Override
        default void onTemperatures(byte kind, Temperature temperature, Temperature temperature2, Temperature temperature3, Temperature temperature4) {
            onRange(kind, temperature, temperature2, temperature3, temperature4);
        }

        @Override
        default void onModeSchedule(byte kind, int mode, Map<Integer, Integer> map) {
            // The map arrives typed as Integer to Integer but is handed on as the raw Map that
            // onMap declares.
            onMap(kind, mode, map);
        }
    }

    /**
     * Peldevik controller attributes: load control mode (10), state (11) and the load (12),
     * battery (13) and panel (14) values.
     */
    public interface ExtendedCommandListener extends PacketParser.ScheduleListener {
        void onCode(byte handle, int code);

        void onEvent(byte handle, ResponseMessages.EventMessages.EventPayload payload);

        void onElectric(byte handle, ElectricValues values);

        void onSetting(byte handle, ElectricValues values);

        void onPairInfo(byte handle, ElectricValues values);

        @Override
        default void onModeChanged(byte kind, int mode) {
            onCode(kind, mode);
        }

        @Override
        default void onScheduleUpdate(byte kind, ScheduleEntry entry) {
            // The parser's ScheduleEntry is converted into the response-message EventPayload on
            // each callback, so implementers never see ScheduleEntry.
            onEvent(kind, ResponseMessages.EventMessages.EventPayload.from(entry));
        }

        @Override
        default void onThreshold(byte kind, ElectricValues data) {
            onElectric(kind, data);
        }

        @Override
        default void onRange(byte kind, ElectricValues data) {
            // This onRange takes ElectricValues and differs from ExtendedDataListener's onRange,
            // which takes four Temperatures; the two are separate overloads.
            onSetting(kind, data);
        }

        @Override
        default void onLimit(byte kind, ElectricValues data) {
            onPairInfo(kind, data);
        }
    }

    /**
     * Voltmeter attributes.
     */
    public interface ExtendedStatusListener extends PacketParser.ConfigListener {
        void onStatus(byte handle, ResponseMessages.StatusMessages.StatusPayload payload);

        @Override
        default void onConfigUpdate(byte kind, ConfigData data) {
            // As with schedules, the parser's ConfigData is turned into a StatusPayload before
            // onStatus sees it.
            onStatus(kind, ResponseMessages.StatusMessages.StatusPayload.from(data));
        }
    }

    /**
     * Peldevik Boost attributes.
     */
    public interface ExtendedResponseListener extends PacketParser.ChargeListener {
        void onInt(byte handle, int value);

        void onCount(byte handle, int count);

        void onList(byte handle, int count, List list);

        void onEntry(byte handle, int first, int second, Temperature temperature, int third, int fourth);

        @Override
        default void onPrimaryValue(byte kind, int value) {
            onInt(kind, value);
        }

        @Override
        default void onSecondaryValue(byte kind, int value) {
            onCount(kind, value);
        }

        @Override
        default void onChargeSchedule(byte kind, int flags, List<ChargeSlot> slots) {
            // onList declares a raw List, but the elements here are the ChargeSlot objects the
            // parser produced.
            onList(kind, flags, slots);
        }

        @Override
        default void onChargeSummary(byte kind, int totalCycles, int batteryPercent, Temperature maxTemperature, int charging, int value) {
            // The summary values keep their order: cycles, battery percent, maximum temperature,
            // charging, then the last value.
            onEntry(kind, totalCycles, batteryPercent, maxTemperature, charging, value);
        }
    }

    /**
     * Switcher attributes.
     */
    public interface ExtendedErrorListener extends PacketParser.WeekListener {
        void onFlags(byte handle, boolean[] flags);

        void onSchedule(byte handle, Map schedule);

        @Override
        default void onWeekFlags(byte kind, boolean[] data) {
            onFlags(kind, data);
        }

        @Override
        default void onWeekSchedule(byte kind, Map<Integer, List<SwitcherActionEntry>> data) {
            // The raw Map passed to onSchedule holds, as the parser supplies it, Integer keys
            // mapped to lists of SwitcherActionEntry.
            onSchedule(kind, data);
        }
    }

    public boolean parseExtendedCommand(byte featureId, ByteBuffer payload, DataCallback callback) {
        // The anonymous handler only forwards to the caller's DataCallback. The boolean returned
        // is parsePayload's own result.
        return parser.parsePayload(featureId, payload, new PacketParser.PayloadHandler() {
            @Override
            public void onRecognizedPayload(byte kind, int code, ByteBuffer buffer) {
                callback.onFrame(kind, code, buffer);
            }

            @Override
            public void onUnrecognizedPayload(byte kind, int code, ByteBuffer buffer) {
                callback.onPayload(kind, code, buffer);
            }
        });
    }

    public boolean parseExtendedFrame(byte featureId, int code, ByteBuffer payload, ExtendedFrameListener listener) {
        // The listener serves both as the renaming interface and as the PacketParser listener the
        // parse call expects.
        return parser.parseStatus(featureId, code, payload, listener);
    }

    public boolean parseExtendedBattery(byte featureId, int code, ByteBuffer payload, ExtendedDataListener listener) {
        return parser.parseMeasurement(featureId, code, payload, listener);
    }

    public boolean parseExtendedVoltmeter(byte featureId, int code, ByteBuffer payload, ExtendedStatusListener listener) {
        return parser.parseConfig(featureId, code, payload, listener);
    }

    public boolean parseExtendedPeldevik(byte featureId, int code, ByteBuffer payload, ExtendedCommandListener listener) {
        return parser.parseSchedule(featureId, code, payload, listener);
    }

    public boolean parseExtendedPeldevikBoost(byte featureId, int code, ByteBuffer payload, ExtendedResponseListener listener) {
        return parser.parseCharge(featureId, code, payload, listener);
    }

    public boolean parseExtendedSwitcher(byte featureId, int code, ByteBuffer payload, ExtendedErrorListener listener) {
        return parser.parseWeekData(featureId, code, payload, listener);
    }

    /**
     * Joins a bank voltages response (attribute 14) that spans several packets.
     */
    public BatteryInfo createBatteryInfo() {
        // The bound method reference evaluates createFrameAssembler() once, when this method runs.
        // Each returned BatteryInfo therefore merges into the assembler from that call, and a new
        // call gives a reference bound to whatever assembler that call returns.
        return parser.createFrameAssembler()::merge;
    }
}
