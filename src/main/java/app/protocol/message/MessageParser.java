/*
 * Decodes binary payloads into typed callbacks, with one parse method per handler family. Each
 * method chooses a layout by command number and reads fields from the ByteBuffer in order. Every
 * family hands commands -2 and -1 to parseCommonMessage, which can take any of the handlers
 * because all of them extend BaseHandler. A method returns true only when it has called the
 * handler; short payloads, unknown commands and out-of-range fields yield false. Multi-byte reads
 * follow the buffer's own byte order, and the position stays advanced past whatever was read even
 * when a message is rejected.
 */
package app.protocol.message;

import app.bluetooth.switcher.SwitcherSessionConfig;
import app.reflect.ElectricValues;
import app.reflect.SignalStrength;
import app.reflect.Temperature;

import java.time.LocalTime;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MessageParser {

    /**
     * Appends entry to list and returns that list; the key argument is never read. A null list
     * gets a fresh ArrayList, so a caller can start from null and keep passing the result back in,
     * with later entries extending the same list in place.
     */
    public static List collect(SwitcherSessionConfig.SwitcherActionEntry entry, Integer key, List list) {
        return appendEntry(entry, key, list);
    }

    private static List appendEntry(SwitcherSessionConfig.SwitcherActionEntry entry, Integer key, List list) {
        List result = list;
        if (result == null) {
            result = new ArrayList();
        }
        result.add(entry);
        return result;
    }

    /**
     * Callbacks shared by every family: onDuration serves command -2 and onSignal serves command
     * -1, and parseCommonMessage raises both.
     */
    public interface BaseHandler {
        void onDuration(byte channel, long duration);

        void onSignal(byte channel, SignalStrength level);
    }

    /**
     * Receiver for parseResultMessage: command 1 yields a StatusRecord and command 2 a
     * ScheduleEntry.
     */
    public interface ResultHandler extends BaseHandler {
        void onSlotInfo(byte channel, ScheduleEntry entry);
        void onStatusInfo(byte channel, StatusRecord record);

        /**
         * Immutable slot record from command 2, built only through create.
         */
        final class ScheduleEntry {
            public final int slot;
            public final int state;
            public final boolean enabled;

            private ScheduleEntry(int slot, int state, boolean enabled) {
                this.slot = slot;
                this.state = state;
                this.enabled = enabled;
            }

            public static ScheduleEntry create(int slot, int state, boolean enabled) {
                return new ScheduleEntry(slot, state, enabled);
            }
        }

        /**
         * Immutable status record from command 1; level is the 0–4 value derived in
         * parseResultMessage, not a raw payload byte.
         */
        final class StatusRecord {
            public final int timestamp;
            public final int status;
            public final int level;
            public final boolean charging;
            public final boolean active;

            private StatusRecord(int timestamp, int status, int level, boolean charging, boolean active) {
                this.timestamp = timestamp;
                this.status = status;
                this.level = level;
                this.charging = charging;
                this.active = active;
            }

            public static StatusRecord create(int timestamp, int status, int level, boolean charging, boolean active) {
                return new StatusRecord(timestamp, status, level, charging, active);
            }
        }
    }

    /**
     * Receiver for parseGroupMessage: command 1 gives one boolean per payload byte, and command 2
     * gives a map keyed by the 0–3 group field of each record header.
     */
    public interface GroupHandler extends BaseHandler {
        void onFlags(byte channel, boolean[] states);
        void onSchedule(byte channel, Map entries);
    }

    /**
     * Receiver for parseScheduleMessage; onCount can follow onList within a single command 2
     * message.
     */
    public interface ScheduleHandler extends BaseHandler {
        void onList(byte channel, int index, List calendars);
        void onEntry(byte channel, int slot, int timestamp, Temperature temperature, int power, int state);
        void onCount(byte channel, int count);
    }

    /**
     * Receiver for parseClockMessage; onWindow gets slot 0 and null times when the payload
     * announces no window.
     */
    public interface ClockHandler extends BaseHandler {
        void onWindow(byte channel, int slot, LocalTime start, LocalTime end);
        void onCode(byte channel, int code);
        void onPairInfo(byte channel, ElectricValues values);
        void onEnabled(byte channel, boolean active);
        void onSetting(byte channel, ElectricValues values);
        void onReading(byte channel, int slot, Temperature level, ElectricValues values);
    }

    /**
     * Receiver for parseFrameMessage, commands 1 to 7.
     */
    public interface FrameHandler extends BaseHandler {
        void onTimeSpan(byte channel, int slot, int start, boolean high, boolean low);
        void onRange(byte channel, Temperature min, Temperature target, Temperature max, Temperature current);
        void onLevel(byte channel, Temperature level);
        void onWindow(byte channel, int slot, int start, int end, int value);
        void onSpan(byte channel, int mode, int minutes, int seconds);
        void onMap(byte channel, int count, Map readings);
        void onPair(byte channel, int slot, int value);
    }

    /**
     * Each layout has its own minimum length: 1 is byte+int+short (7), 2 is byte plus three ints
     * (13), 3 is byte plus two ints (9), 4 is two ints (8), 5 is one int (4), 6 is four ints (16),
     * and 7 is a count byte followed by 3-byte records. Unknown commands fall out of the switch
     * with false.
     */
    public boolean parseFrameMessage(byte channel, int command, ByteBuffer buffer, FrameHandler handler) {
        boolean parsed = false;
        if (buffer.hasRemaining()) {
            switch (command) {
                case -2:
                case -1:
                    parsed = parseCommonMessage(channel, command, buffer, handler);
                    break;
                case 1:
                    if (buffer.remaining() < 7) {
                        break;
                    } else {
                        // Bit 0 of flags becomes high and bit 1 becomes low, and other bits are
                        // ignored; for example, flags 3 makes both true.
                        byte mode = buffer.get();
                        int startMs = buffer.getInt();
                        short flags = buffer.getShort();
                        handler.onTimeSpan(channel, mode, startMs, (flags & 1) != 0, (flags & 2) != 0);
                        parsed = true;
                        break;
                    }
                case 2:
                    if (buffer.remaining() < 13) {
                        break;
                    } else {
                        // Java evaluates arguments left to right, so the reads land in parameter
                        // order: slot byte, then start, end and value.
                        handler.onWindow(channel, buffer.get(), buffer.getInt(), buffer.getInt(), buffer.getInt());
                        parsed = true;
                        break;
                    }
                case 3:
                    if (buffer.remaining() < 9) {
                        break;
                    } else {
                        handler.onSpan(channel, buffer.get(), buffer.getInt(), buffer.getInt());
                        parsed = true;
                        break;
                    }
                case 4:
                    if (buffer.remaining() < 8) {
                        break;
                    } else {
                        handler.onPair(channel, buffer.getInt(), buffer.getInt());
                        parsed = true;
                        break;
                    }
                case 5:
                    if (buffer.remaining() < 4) {
                        break;
                    } else {
                        // The int counts hundredths of a kelvin, so 29815 becomes 298.15 K.
                        handler.onLevel(channel, Temperature.fromKelvin(((float) buffer.getInt()) * 0.01f));
                        parsed = true;
                        break;
                    }
                case 6:
                    if (buffer.remaining() < 16) {
                        break;
                    } else {
                        // Four consecutive temperatures in min, target, max, current order, each
                        // scaled as in command 5.
                        handler.onRange(channel, Temperature.fromKelvin(((float) buffer.getInt()) * 0.01f), Temperature.fromKelvin(((float) buffer.getInt()) * 0.01f), Temperature.fromKelvin(((float) buffer.getInt()) * 0.01f), Temperature.fromKelvin(((float) buffer.getInt()) * 0.01f));
                        parsed = true;
                        break;
                    }
                case 7:
                    if (buffer.remaining() >= 1) {
                        // The count is masked to 0–255 and passed on unchanged; it is not compared
                        // with the number of records that follow.
                        int count = buffer.get() & 255;
                        // After the count, the rest must be whole 3-byte records: 6 bytes give two
                        // entries, 4 bytes reject the message, and an empty tail gives an empty
                        // map.
                        if (buffer.remaining() <= 0 || buffer.remaining() % 3 == 0) {
                            HashMap readings = new HashMap();
                            while (buffer.remaining() >= 3) {
                                // Each record is an unsigned key byte and an unsigned short value;
                                // if a key repeats, its last value wins.
                                readings.put(buffer.get() & 255, buffer.getShort() & 65535);
                            }
                            handler.onMap(channel, count, readings);
                            parsed = true;
                            break;
                        }
                    }
                    break;
            }
        }
        return parsed;
    }

    /**
     * Handles the two shared commands: -2 carries an 8-byte duration and -1 carries one signal
     * byte. Any other command, a short payload, or a signal byte outside 0–4 returns false, and a
     * rejected signal byte stays consumed.
     */
    public boolean parseCommonMessage(byte channel, int command, ByteBuffer buffer, BaseHandler handler) {
        boolean parsed = false;
        if (buffer.hasRemaining()) {
            if (command != -2) {
                if (command == -1 && buffer.remaining() >= 1) {
                    // Bytes 0 to 4 map in ascending order from NoSignal to StrongSignal.
                    switch (buffer.get()) {
                        case 0:
                            handler.onSignal(channel, SignalStrength.NoSignal);
                            parsed = true;
                            break;
                        case 1:
                            handler.onSignal(channel, SignalStrength.WeakSignal);
                            parsed = true;
                            break;
                        case 2:
                            handler.onSignal(channel, SignalStrength.LowSignal);
                            parsed = true;
                            break;
                        case 3:
                            handler.onSignal(channel, SignalStrength.HighSignal);
                            parsed = true;
                            break;
                        case 4:
                            handler.onSignal(channel, SignalStrength.StrongSignal);
                            parsed = true;
                            break;
                    }
                }
            } else if (buffer.remaining() >= 8) {
                handler.onDuration(channel, buffer.getLong());
                parsed = true;
            }
        }
        return parsed;
    }

    /**
     * Result layouts: -2 and -1 go to the shared parser, 1 is an 8-byte status record and 2 a
     * 4-byte slot record; other commands return false.
     */
    public boolean parseResultMessage(byte channel, int command, ByteBuffer buffer, ResultHandler handler) {
        boolean parsed = false;
        if (buffer.hasRemaining()) {
            if (command != -2 && command != -1) {
                if (command != 1) {
                    if (command == 2 && buffer.remaining() >= 4) {
                        // Slot and state are read as signed bytes, and only bit 0 of the trailing
                        // short sets enabled.
                        handler.onSlotInfo(channel, ResultHandler.ScheduleEntry.create(buffer.get(), buffer.get(), (buffer.getShort() & 1) != 0));
                        parsed = true;
                    }
                } else if (buffer.remaining() >= 8) {
                    int timestamp = buffer.getInt();
                    byte status = buffer.get();
                    byte mode = buffer.get();
                    short flags = buffer.getShort();
                    boolean charging = (flags & 1) != 0;
                    boolean active = (flags & 2) != 0;
                    // Bit 0 is charging, bit 1 active and bit 3 alert; alert only feeds the level
                    // below and is not stored.
                    boolean alert = (flags & 8) != 0;
                    int level = 0;
                    // Level combines mode and alert: mode 1 gives 1 or 2, mode 2 gives 3 or 4, and
                    // any other mode gives 0. For example, mode 2 with flags 11 (bits 0, 1 and 3)
                    // gives charging, active and level 4.
                    if (mode != 1) {
                        if (mode == 2) {
                            level = alert ? 4 : 3;
                        }
                    } else {
                        level = alert ? 2 : 1;
                    }
                    handler.onStatusInfo(channel, ResultHandler.StatusRecord.create(timestamp, status, level, charging, active));
                    parsed = true;
                }
            } else {
                parsed = parseCommonMessage(channel, command, buffer, handler);
            }
        }
        return parsed;
    }


    /**
     * There is no empty-buffer check up front here, so commands 1 and 2 with no payload still
     * succeed and report an empty array or an empty map. -2 and -1 on an empty buffer fail inside
     * parseCommonMessage, and other commands return false.
     */
    public boolean parseGroupMessage(byte channel, int command, ByteBuffer buffer, GroupHandler handler) {
        boolean parsed = false;
        if (command != -2 && command != -1) {
            if (command == 1) {
                // The array is sized to the bytes left, so each payload byte fills one slot and
                // index cannot run past the end.
                boolean[] flags = new boolean[buffer.remaining()];
                int index = 0;
                parsed = true;
                while (true) {
                    if (!buffer.hasRemaining()) {
                        break;
                    }
                    byte value = buffer.get();
                    // Only -1 (on) and 0 (off) are valid; any other byte aborts the whole message
                    // without calling the handler.
                    if (value == -1) {
                        flags[index] = true;
                    } else if (value == 0) {
                        flags[index] = false;
                    } else {
                        parsed = false;
                        break;
                    }
                    index++;
                }
                if (parsed) {
                    handler.onFlags(channel, flags);
                }
            } else if (command == 2) {
                parsed = true;
                HashMap pending = new HashMap();
                // Each record is three bytes: a packed header, then hour, then minute. A trailing
                // fragment shorter than three bytes rejects the message, and no partial map is
                // delivered.
                while (buffer.hasRemaining()) {
                    if (buffer.remaining() < 3) {
                        parsed = false;
                        break;
                    }
                    int header = buffer.get() & 255;
                    // Header bits 0–1 are profileId, bits 2–3 powerIndex and bits 4–7 the grouping
                    // key. For example, header 38 gives profileId 2, powerIndex 1 and key 2.
                    int profileId = header & 3;
                    int powerIndex = (header >> 2) & 3;
                    int millisecond = (header >> 4) & 15;
                    int hour = buffer.get() & 255;
                    int minute = buffer.get() & 255;
                    // Keys above 3 are rejected, which keeps the map to keys 0–3.
                    if (millisecond > 3) {
                        parsed = false;
                        break;
                    }
                    // This check runs before LocalTime.of, so that call never receives an hour or
                    // minute out of range.
                    if (hour > 23 || minute > 59) {
                        parsed = false;
                        break;
                    }
                    // The constructor takes powerIndex before profileId, the reverse of their bit
                    // order in the header.
                    SwitcherSessionConfig.SwitcherActionEntry entry = new SwitcherSessionConfig.SwitcherActionEntry(powerIndex, profileId, LocalTime.of(hour, minute));
                    // compute passes the key and the current value, null the first time, to the
                    // accumulator, and stores whatever it returns under this key.
                    pending.compute(millisecond, new ScheduleAccumulatorFunction(entry));
                }
                if (parsed) {
                    handler.onSchedule(channel, pending);
                }
            }
        } else {
            parsed = parseCommonMessage(channel, command, buffer, handler);
        }
        return parsed;
    }

    /**
     * Schedule layouts: 1 is a 15-byte entry, 2 is a 4-byte mask with an optional count byte, and
     * 3 is a single count byte.
     */
    public boolean parseScheduleMessage(byte channel, int command, ByteBuffer buffer, ScheduleHandler handler) {
        boolean parsed = false;
        if (buffer.hasRemaining()) {
            if (command == -2 || command == -1) {
                parsed = parseCommonMessage(channel, command, buffer, handler);
            } else if (command != 1) {
                if (command != 2) {
                    if (command == 3 && buffer.remaining() >= 1) {
                        handler.onCount(channel, buffer.get());
                        parsed = true;
                    }
                } else {
                    if (buffer.remaining() < 4) {
                        // A mask shorter than four bytes fails at once, before the handler is
                        // touched.
                        return false;
                    }
                    int maskValue = buffer.getInt();
                    // The raw mask goes to the handler together with the list
                    // ScheduleDayCodec.decode builds from it.
                    handler.onList(channel, maskValue, ScheduleDayCodec.decode(maskValue));
                    parsed = true;
                    // A fifth byte, if present, is reported as a count right after the list; any
                    // further bytes are left unread.
                    if (buffer.remaining() >= 1) {
                        handler.onCount(channel, buffer.get());
                    }
                }
            } else if (buffer.remaining() >= 15) {
                // Fields in order are a slot int, a timestamp int, an unsigned short temperature
                // in hundredths of a kelvin (30000 becomes 300.00 K), a power byte and a state
                // int, so 4+4+2+1+4 = 15 bytes.
                handler.onEntry(channel, buffer.getInt(), buffer.getInt(), Temperature.fromKelvin(((float) (buffer.getShort() & 65535)) / 100.0f), buffer.get(), buffer.getInt());
                parsed = true;
            }
        }
        return parsed;
    }


    /**
     * Clock layouts: 1 is an enabled byte, 2 a 15-byte reading, 3 and 4 twelve-byte value triples,
     * 5 an optional time window and 6 a code byte; other commands return false.
     */
    public boolean parseClockMessage(byte channel, int command, ByteBuffer buffer, ClockHandler handler) {
        boolean parsed = false;
        if (buffer.hasRemaining()) {
            if (command == -2 || command == -1) {
                parsed = parseCommonMessage(channel, command, buffer, handler);
            } else if (command != 1) {
                if (command != 2) {
                    if (command != 3) {
                        if (command != 4) {
                            if (command != 5) {
                                if (command != 6) {
                                    parsed = false;
                                } else if (buffer.remaining() >= 1) {
                                    handler.onCode(channel, buffer.get());
                                    parsed = true;
                                } else {
                                    parsed = false;
                                }
                            } else {
                                if (buffer.remaining() < 1) {
                                    return false;
                                }
                                // Only a first byte of exactly 1 announces a window; any other
                                // value reports slot 0 with null times and reads nothing further.
                                boolean specificRegion = buffer.get() == 1;
                                if (!specificRegion) {
                                    handler.onWindow(channel, 0, null, null);
                                    return true;
                                } else if (buffer.remaining() < 6) {
                                    return false;
                                } else {
                                    // Start and end are each an hour, minute and second byte, in
                                    // that order. All six must be in range, because LocalTime.of
                                    // throws DateTimeException otherwise and no check is made
                                    // here.
                                    handler.onWindow(channel, 1, LocalTime.of(buffer.get(), buffer.get(), buffer.get()), LocalTime.of(buffer.get(), buffer.get(), buffer.get()));
                                    return true;
                                }
                            }
                        } else if (buffer.remaining() >= 12) {
                            // Same three-int layout as command 3, reported as a setting instead of
                            // pair info.
                            handler.onSetting(channel, ElectricValues.create(buffer.getInt(), buffer.getInt(), buffer.getInt()));
                            parsed = true;
                        } else {
                            parsed = false;
                        }
                    } else if (buffer.remaining() >= 12) {
                        handler.onPairInfo(channel, ElectricValues.create(buffer.getInt(), buffer.getInt(), buffer.getInt()));
                        parsed = true;
                    } else {
                        parsed = false;
                    }
                } else if (buffer.remaining() >= 15) {
                    // A slot byte, then an unsigned short temperature scaled as in the schedule
                    // entry, then three ints: 1+2+12 = 15 bytes.
                    handler.onReading(channel, buffer.get(), Temperature.fromKelvin(((float) (buffer.getShort() & 65535)) / 100.0f), ElectricValues.create(buffer.getInt(), buffer.getInt(), buffer.getInt()));
                    parsed = true;
                } else {
                    parsed = false;
                }
            } else if (buffer.remaining() >= 1) {
                // Any nonzero byte counts as enabled, unlike the strict -1/0 flags in
                // parseGroupMessage.
                handler.onEnabled(channel, buffer.get() != 0);
                parsed = true;
            } else {
                parsed = false;
            }
        }
        return parsed;
    }
}
