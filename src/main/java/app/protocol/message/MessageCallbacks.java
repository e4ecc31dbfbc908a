/*
 * Declares listener interfaces with no behaviour of their own. A hub client calls them as it reads
 * attributes, and a receiver implements the family it handles. None of the methods has a default,
 * so an implementor must define every method of its family. The two Data classes carry multi-field
 * results as public final fields, set only in their constructors. ScheduleEvents.Data is also the
 * value that ClockEvents.onGroup delivers.
 */
package app.protocol.message;

import app.reflect.ElectricValues;
import app.reflect.Temperature;

import device.PhysicalDeviceType;

import java.time.LocalTime;
import java.util.List;
import java.util.Map;

/**
 * Callbacks for the attributes a client reads from a hub, one interface per device family. Each
 * call names the device by its one-byte handle.
 */
public interface MessageCallbacks {

    /**
     * Attributes every device has: model name, device name, hardware id, signal and timestamp.
     */
    interface FrameEvents {
        /**
         * The handle is a Java byte and so is signed: handles from 128 to 255 arrive negative, and
         * handle & 0xFF gives the unsigned number.
         */
        void onText(byte handle, String text);

        void onLabel(byte handle, String label);

        void onInfo(byte handle, String address, PhysicalDeviceType type);

        void onIdle(byte handle);

        void onSignal(byte handle, app.reflect.SignalStrength strength);

        void onDuration(byte handle, long duration);
    }

    /**
     * Battery attributes.
     */
    interface ResultEvents {
        /**
         * The units are the ones in the parameter names: millivolts, milliamperes and percent.
         */
        void onStatus(byte handle, int voltageMv, int socPercent, int currentMa, int attePercent, boolean overVoltage, boolean overCurrent);

        void onBatteryReadings(byte handle, int voltageMv, int currentMa, int socPercent, int cycleCount);

        void onLevel(byte handle, Temperature level);

        /**
         * The four temperatures arrive in the order min, max, warning, cutoff.
         */
        void onRange(byte handle, Temperature minTemp, Temperature maxTemp, Temperature warningTemp, Temperature cutoffTemp);

        /**
         * A raw Map, so receivers must cast its keys and values themselves.
         */
        void onMap(byte handle, int slotCount, Map groupedEntries);
    }

    /**
     * Peldevik controller attributes.
     */
    interface ClockEvents {
        void onCode(byte handle, int code);

        void onGroup(byte handle, ScheduleEvents.Data data);

        void onModel(byte handle, ElectricValues values);

        void onSetting(byte handle, ElectricValues settings);

        void onPairInfo(byte handle, ElectricValues values);
    }

    /**
     * Voltmeter attributes.
     */
    interface StatusEvents {
        void onMeter(byte handle, Data meterData);

        class Data {
            /**
             * Boxed Integer, so these two fields can hold null, unlike the int charge fields;
             * unboxing a null throws.
             */
            public final Integer thresholdStart;
            public final Integer thresholdEnd;
            public final boolean thresholdAmount;
            public final int chargeStart;
            public final int chargeEnd;
            public final int chargeAmount;
            public final boolean chargeState;

            public Data(Integer thresholdStart, Integer thresholdEnd, boolean thresholdAmount, int chargeStart,
                        int chargeEnd, int chargeAmount, boolean chargeState) {
                // The constructor stores each argument as given, with no checks.
                this.thresholdStart = thresholdStart;
                this.thresholdEnd = thresholdEnd;
                this.thresholdAmount = thresholdAmount;
                this.chargeStart = chargeStart;
                this.chargeEnd = chargeEnd;
                this.chargeAmount = chargeAmount;
                this.chargeState = chargeState;
            }
        }
    }

    /**
     * Peldevik Boost attributes. Data is the Peldevik controller's state (ClockEvents.onGroup).
     */
    interface ScheduleEvents {
        void onValue(byte handle, int value);

        void onCount(byte handle, int status);

        /**
         * A raw List, so receivers must cast each element.
         */
        void onEntries(byte handle, int slotCount, List scheduleList);

        void onSpanInfo(byte handle, int index, int count, Temperature temperature, int minimum, int maximum);

        /**
         * stopTime and startTime are the load timer's on and off times, in the order
         * TimeRangeEvent takes its start and end.
         */
        class Data {
            public final int level;
            public final boolean enabled;
            /**
             * A reference field that is stored as passed, so it can be null.
             */
            public final Temperature temperature;
            public final int highTempMa;
            public final LocalTime stopTime;
            public final LocalTime startTime;

            public Data(int level, boolean enabled, Temperature temperature, int highTempMa, LocalTime stopTime,
                        LocalTime startTime) {
                // As in StatusEvents.Data, the values are stored as passed, without any checks.
                this.level = level;
                this.enabled = enabled;
                this.temperature = temperature;
                this.highTempMa = highTempMa;
                this.stopTime = stopTime;
                this.startTime = startTime;
            }
        }
    }

    /**
     * Switcher attributes.
     */
    interface GroupEvents {
        void onFlags(byte handle, boolean[] enabledList);

        /**
         * A raw Map, so receivers must cast its keys and values themselves.
         */
        void onSchedule(byte handle, Map schedule);
    }
}
