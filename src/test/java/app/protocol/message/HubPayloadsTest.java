/*
 * Encodes hub payloads with PayloadEncoder for read responses and BaseDeviceEntity for events,
 * wraps them in frames with PacketBuilder, and decodes them back through FrameDecoder into
 * PacketParser or MessageParser. Each parser reports to a listener made by recorder, which logs
 * every call into the shared calls list as the method name, a null in place of the handle, and the
 * remaining arguments. read and event each build and decode one frame, and they assert that both
 * the decoder and the parser accepted it. onlyCall then takes the single logged call, so each
 * check empties the list before the next one.
 */
package app.protocol.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gallarex.btbattery.bluetooth.impl.MacAddresses;

import app.reflect.Temperature;
import device.PhysicalDeviceType;
import message.FrameDecoder;

import java.nio.ByteBuffer;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import no.nordicsemi.android.ble.data.DataMerger;
import no.nordicsemi.android.ble.data.DataStream;

import org.junit.Test;

import testsupport.Fakes;

/**
 * The hub server's payloads (PayloadEncoder for read responses, BaseDeviceEntity for events) as
 * the hub client's own parsers read them back: read responses through FrameDecoder's short frames
 * and PacketParser, events through FrameDecoder's frames and MessageParser.
 */
public class HubPayloadsTest {

    /**
     * Handle written into every frame; the recorder drops it, so its value is never compared.
     */
    private static final byte HANDLE = 7;

    /**
     * Server-side encoders: reads builds read-response payloads and events builds event payloads,
     * which the two client parsers below must read back.
     */
    private final PayloadEncoder reads = new PayloadEncoder();
    private final BaseDeviceEntity events = new BaseDeviceEntity();
    private final PacketParser packetParser = new PacketParser();
    private final MessageParser messageParser = new MessageParser();
    /**
     * Shared log filled by every recorder proxy and drained by onlyCall; each entry is the method
     * name, a null, then the arguments after the handle.
     */
    private final List<Object[]> calls = new ArrayList<>();

    /**
     * Adapter for one parser method: it gets the frame's handle, the code byte and the rest of the
     * payload, and returns whether the parser handled that code.
     */
    private interface Parse {
        boolean parse(byte handle, int code, ByteBuffer payload);
    }

    /**
     * Builds a listener of the given interface whose every method logs into calls and returns
     * null; the handle is taken to be each method's first argument and is skipped, so call[1]
     * stays null and call[2] is the first real argument.
     */
    private <T> T recorder(Class<T> type) {
        return Fakes.proxy(type, (name, args) -> {
            // The name, then the arguments with the handle left out (null).
            Object[] call = new Object[args.length + 1];
            call[0] = name;
            // Copies args[1..] to call[2..]; for example onDeviceType(handle, address, type) is
            // logged as {"onDeviceType", null, address, type}.
            System.arraycopy(args, 1, call, 2, args.length - 1);
            calls.add(call);
            return null;
        });
    }

    /**
     * Sends the payload as the server answers a read, and hands the attribute's payload to parse.
     */
    private void read(byte attribute, byte[] payload, Parse parse) {
        byte[] frame = new PacketBuilder().buildReadResponse(HANDLE, attribute, payload);
        readFrame(frame, parse);
    }

    private void readFrame(byte[] frame, Parse parse) {
        // assertTrue fails the test if decodeShortFrame rejects the frame; only onCommand is
        // expected, and the other two callbacks abort the test if the frame is routed anywhere
        // else.
        assertTrue(new FrameDecoder().decodeShortFrame(frame, new FrameDecoder.CommandCallback() {
            @Override
            public void onUnknown(byte commandId, ByteBuffer payload) {
                throw new AssertionError("not a read response");
            }

            @Override
            public void onCommand(byte featureId, ByteBuffer payload) {
                // The first payload byte is taken as the code; the buffer, now positioned after
                // it, goes to the parser with featureId in the handle slot.
                byte code = payload.get();
                // A parser returning false did not handle the code, which also fails the test.
                assertTrue(parse.parse(featureId, code, payload));
            }

            @Override
            public void onUnsupported(byte commandId, ByteBuffer payload) {
                throw new AssertionError("unsupported");
            }
        }));
    }

    /**
     * Events go through buildNotification and the full decodeFrame path rather than the short
     * frame used for reads; the decoder's handle and event code reach the parser unchanged.
     */
    private void event(byte code, byte[] payload, Parse parse) {
        byte[] frame = new PacketBuilder().buildNotification(HANDLE, code, payload);
        assertTrue(new FrameDecoder().decodeFrame(frame, (handle, eventCode, buffer) ->
                assertTrue(parse.parse(handle, eventCode, buffer))));
    }

    /**
     * Exactly one call must have been logged; removing it leaves calls empty, so the next check
     * starts clean, and an extra or missing callback fails here.
     */
    private Object[] onlyCall() {
        assertEquals(1, calls.size());
        Object[] call = calls.remove(0);
        return call;
    }

    @Test
    public void namesAreCutToOneReadResponseAndTheCommonAttributesAreOneToFive() {
        // Payload room left in a 20-byte frame; the assertion two lines down confirms that the cut
        // name plus its framing still fits in 20 bytes.
        int capacity = new PacketBuilder().payloadCapacity(20);
        byte[] name = reads.encodeModelName("Living room battery bank", capacity);
        assertTrue(new PacketBuilder().buildReadResponse(HANDLE, (byte) 1, name).length <= 20);

        PacketParser.StatusListener status = recorder(PacketParser.StatusListener.class);
        read((byte) 1, name, (h, c, b) -> packetParser.parseStatus(h, c, b, status));
        // The 24-character name reads back as its first 16 characters; call[2] is the first
        // argument after the handle.
        assertEquals("Living room batt", onlyCall()[2]);
        // A cut never splits a character: the ü that would straddle the limit is left out whole.
        read((byte) 2, reads.encodeDeviceName("Hausbatterien Küche", capacity), (h, c, b) -> packetParser.parseStatus(h, c, b, status));
        assertEquals("Hausbatterien K", onlyCall()[2]);
        // A null name is encoded so that it parses back as an empty string instead of failing.
        read((byte) 2, reads.encodeDeviceName(null, capacity), (h, c, b) -> packetParser.parseStatus(h, c, b, status));
        assertEquals("", onlyCall()[2]);

        // Attributes 1 through 5 are common; 10, which the device-specific reads below use, is
        // not.
        for (byte attribute = 1; attribute <= 5; attribute++) {
            assertTrue(PayloadEncoder.isCommonAttribute(attribute));
        }
        assertFalse(PayloadEncoder.isCommonAttribute((byte) 10));
    }

    @Test
    public void hardwareIdCarriesTheAddressAndTheTypeCode() {
        PacketParser.StatusListener status = recorder(PacketParser.StatusListener.class);
        read((byte) 4, reads.encodeHardwareId(MacAddresses.parseMacAddress("AA:BB:CC:DD:EE:01"),
                PhysicalDeviceType.PeldevikBoost), (h, c, b) -> packetParser.parseStatus(h, c, b, status));

        Object[] call = onlyCall();
        assertEquals("onDeviceType", call[0]);
        // The address is given in upper case and reads back in lower case as call[2], with the
        // device type after it.
        assertEquals("aa:bb:cc:dd:ee:01", call[2]);
        assertEquals(PhysicalDeviceType.PeldevikBoost, call[3]);
    }

    @Test
    public void batteryReadsKeepTheFieldOrderAndBothFlags() {
        PacketParser.MeasurementListener battery = recorder(PacketParser.MeasurementListener.class);
        // Every argument reappears in the listener call in encoder order, including the negative
        // -1500 and the false, true pair, so a lost sign or swapped flags would show.
        read((byte) 10, reads.encodeBatteryStatus(87, -1500, 13200, 340, false, true),
                (h, c, b) -> packetParser.parseMeasurement(h, c, b, battery));
        assertArrayEquals(new Object[] {"onBatteryState", null, 87, -1500, 13200, 340, false, true}, onlyCall());

        read((byte) 11, reads.encodeBatteryCapacity(41000, 100000, 12, 95000),
                (h, c, b) -> packetParser.parseMeasurement(h, c, b, battery));
        // The capacity read on attribute 11 keeps its four values in order: 41000, 100000, 12,
        // 95000.
        assertArrayEquals(new Object[] {"onCellVoltages", null, 41000, 100000, 12, 95000}, onlyCall());
    }

    @Test
    public void bankVoltagesSentInChunksAreAssembledIntoOneReading() {
        Map<Integer, Integer> first = new LinkedHashMap<>();
        Map<Integer, Integer> second = new LinkedHashMap<>();
        // Banks 0 to 4 go in the first chunk and banks 5 and 6 in the second, each valued 3300
        // plus its index (3300 to 3306); both chunks announce the total of 7.
        for (int bank = 0; bank < 7; bank++) {
            (bank < 5 ? first : second).put(bank, 3300 + bank);
        }
        // The assembler merges frames into stream: merge returns false while the reading is
        // incomplete and true once the chunk at index 1 completes the seven banks.
        DataMerger assembler = packetParser.createFrameAssembler();
        DataStream stream = new DataStream();
        PacketBuilder builder = new PacketBuilder();
        assertFalse(assembler.merge(stream, builder.buildReadResponse(HANDLE, (byte) 14, reads.encodeBankVoltages(7, first)), 0));
        assertTrue(assembler.merge(stream, builder.buildReadResponse(HANDLE, (byte) 14, reads.encodeBankVoltages(7, second)), 1));

        PacketParser.MeasurementListener battery = recorder(PacketParser.MeasurementListener.class);
        // The assembled bytes decode as one read-response frame, so the listener is called once
        // for all seven banks.
        readFrame(stream.toByteArray(), (h, c, b) -> packetParser.parseMeasurement(h, c, b, battery));
        Object[] call = onlyCall();
        assertEquals(7, call[2]);
        // A HashMap holding both halves compares equal to the parsed map whatever the entry order.
        Map<Integer, Integer> all = new HashMap<>(first);
        all.putAll(second);
        assertEquals(all, call[3]);
    }

    @Test
    public void voltmeterStateCodeSurvivesBothTheReadAndTheEvent() {
        PacketParser.ConfigListener config = recorder(PacketParser.ConfigListener.class);
        MessageParser.ResultHandler result = recorder(MessageParser.ResultHandler.class);
        // Each state code from 0 to 4 must survive both paths; stateCode % 2 makes the last
        // argument alternate between 0 and 1.
        for (int stateCode = 0; stateCode <= 4; stateCode++) {
            read((byte) 10, reads.encodeVoltmeterStatus(12650, 80, stateCode, 100, 3, true, stateCode % 2),
                    (h, c, b) -> packetParser.parseConfig(h, c, b, config));
            PacketParser.ConfigListener.ConfigData data = (PacketParser.ConfigListener.ConfigData) onlyCall()[2];
            assertEquals(12650, data.uptime);
            assertEquals(80, data.mode);
            assertEquals(stateCode, data.level);
            assertEquals(100, data.count);
            assertEquals(3, data.interval);
            assertTrue(data.enabled);
            // The read's last argument is an int flag: odd state codes (1 and 3) read back as
            // inverted true, even ones as false.
            assertEquals(stateCode % 2 != 0, data.inverted);

            // The event encoder takes fewer fields than the read, since 100, 3 and the enabled
            // flag are absent; its false comes back as charging, and the odd/even flag comes back
            // as active.
            event((byte) 1, events.encodeVoltmeterStatus(12650, 80, stateCode, false, stateCode % 2),
                    (h, c, b) -> messageParser.parseResultMessage(h, c, b, result));
            MessageParser.ResultHandler.StatusRecord record = (MessageParser.ResultHandler.StatusRecord) onlyCall()[2];
            assertEquals(12650, record.timestamp);
            assertEquals(stateCode, record.level);
            assertFalse(record.charging);
            assertEquals(stateCode % 2 != 0, record.active);
        }
    }

    @Test
    public void peldevikStateCarriesTimersOnlyInTimerMode() {
        PacketParser.ScheduleListener schedule = recorder(PacketParser.ScheduleListener.class);
        // 300 K goes out and is compared back in kelvin to within 0.01.
        Temperature temperature = Temperature.fromKelvin(300f);
        read((byte) 11, reads.encodePeldevikState(true, 2, temperature, 1, LocalTime.of(6, 30), LocalTime.of(22, 15, 5)),
                (h, c, b) -> packetParser.parseSchedule(h, c, b, schedule));
        PacketParser.ScheduleListener.ScheduleEntry entry = (PacketParser.ScheduleListener.ScheduleEntry) onlyCall()[2];
        assertTrue(entry.enabled);
        assertEquals(2, entry.dayMask);
        assertEquals(300f, entry.batteryTemperature.getKelvin(), 0.01f);
        assertEquals(1, entry.mode);
        // Both times come back exactly, including the 5 seconds of the end time.
        assertEquals(LocalTime.of(6, 30), entry.startTime);
        assertEquals(LocalTime.of(22, 15, 5), entry.endTime);

        // With mode 2 and enabled off, the parsed entry has mode 0 and no start time, although
        // 6:30 was passed in.
        read((byte) 11, reads.encodePeldevikState(false, 0, temperature, 2, LocalTime.of(6, 30), LocalTime.of(7, 0)),
                (h, c, b) -> packetParser.parseSchedule(h, c, b, schedule));
        entry = (PacketParser.ScheduleListener.ScheduleEntry) onlyCall()[2];
        assertEquals(0, entry.mode);
        assertNull(entry.startTime);
    }

    @Test
    public void boostRealtimePutsTheTemperatureWhereBothParsersReadIt() {
        Temperature temperature = Temperature.fromKelvin(310f);
        PacketParser.ChargeListener charge = recorder(PacketParser.ChargeListener.class);
        read((byte) 10, reads.encodeBoostRealtime(13100, 18000, 2500, 5, temperature),
                (h, c, b) -> packetParser.parseCharge(h, c, b, charge));
        // The encoder's last argument, the temperature, reads back third, ahead of 5 and 2500; the
        // event on the next lines must give the same order.
        assertArrayEquals(new Object[] {"onChargeSummary", null, 13100, 18000, temperature, 5, 2500}, onlyCall());

        // This local hides the events field, which is why the encoder on the next line is reached
        // as this.events.
        MessageParser.ScheduleHandler events = recorder(MessageParser.ScheduleHandler.class);
        event((byte) 1, this.events.encodeBoostRealtime(13100, 18000, 2500, 5, temperature),
                (h, c, b) -> messageParser.parseScheduleMessage(h, c, b, events));
        assertArrayEquals(new Object[] {"onEntry", null, 13100, 18000, temperature, 5, 2500}, onlyCall());
    }

    @Test
    public void switcherStatesAreFlaggedByChannelNumber() {
        // Channel 2 is on and channel 1 is off, put in reverse order, so the map's iteration order
        // must not matter.
        Map<Integer, Boolean> states = new HashMap<>();
        states.put(2, true);
        states.put(1, false);
        PacketParser.WeekListener week = recorder(PacketParser.WeekListener.class);
        read((byte) 10, reads.encodeSwitcherState(states), (h, c, b) -> packetParser.parseWeekData(h, c, b, week));
        // Index 0 holds channel 1 and index 1 holds channel 2, which gives {false, true}.
        assertArrayEquals(new boolean[] {false, true}, (boolean[]) onlyCall()[2]);

        MessageParser.GroupHandler group = recorder(MessageParser.GroupHandler.class);
        event((byte) 1, events.encodeSwitcherState(states), (h, c, b) -> messageParser.parseGroupMessage(h, c, b, group));
        // The event path must yield the same array as the read.
        assertArrayEquals(new boolean[] {false, true}, (boolean[]) onlyCall()[2]);
    }

    @Test
    public void batteryEventsCarryStateOfChargeAndVoltageAhead() {
        MessageParser.FrameHandler battery = recorder(MessageParser.FrameHandler.class);
        event((byte) 1, events.encodeFlags(87, 13200, true, false),
                (h, c, b) -> messageParser.parseFrameMessage(h, c, b, battery));
        // Event code 1 carries 87 and 13200 ahead of the two flags; code 2 below carries the same
        // pair ahead of -1500 and 340.
        assertArrayEquals(new Object[] {"onTimeSpan", null, 87, 13200, true, false}, onlyCall());

        event((byte) 2, events.encodeRemainingTime(87, 13200, -1500, 340),
                (h, c, b) -> messageParser.parseFrameMessage(h, c, b, battery));
        assertArrayEquals(new Object[] {"onWindow", null, 87, 13200, -1500, 340}, onlyCall());

        // Four limits where the first and last are both 243 K; the checks below use the distinct
        // middle two.
        event((byte) 6, events.encodeTemperatureLimits(Temperature.fromKelvin(243f), Temperature.fromKelvin(248f),
                Temperature.fromKelvin(238f), Temperature.fromKelvin(243f)),
                (h, c, b) -> messageParser.parseFrameMessage(h, c, b, battery));
        Object[] call = onlyCall();
        // call[3] and call[4] are the second and third temperatures, 248 K and 238 K, so their
        // order is checked.
        assertEquals(248f, ((Temperature) call[3]).getKelvin(), 0.01f);
        assertEquals(238f, ((Temperature) call[4]).getKelvin(), 0.01f);
    }
}
