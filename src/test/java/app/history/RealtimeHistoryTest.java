/*
 * Round-trips device snapshots through the realtime storage mapping. storeAndReadBack turns a
 * HistoricalData into a RealtimeData row with ProtocolMappings.toRealtimeData. It then gathers the
 * parameters by passing an EntryCollector to the attribute set's accept. Finally it rebuilds a
 * record with ProtocolMappings.toDeviceState for the given device type. Each test fills one
 * attribute class, reads it back and compares each value it stored, while the last test feeds a
 * hand-made parameter straight to toDeviceState.
 */
package app.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.device.attributes.ExtendedRecord;
import app.device.attributes.HistoricalData;
import app.device.attributes.PeldevikAttributes;
import app.device.attributes.SwitcherAttributes;
import app.reflect.SignalStrength;
import app.reflect.Temperature;

import device.PhysicalDeviceType;

import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

import model.AssociationId;

import org.junit.Test;

/**
 * A snapshot kept for upload is stored as a realtime_data row plus one realtime_parameters row per
 * value, and read back from them into the same record.
 */
public class RealtimeHistoryTest {

    /**
     * Row and parameters are built apart and joined only on read, with the device type given here.
     * The tests cast the result to the class they stored, so a record rebuilt as another class
     * fails with a ClassCastException.
     */
    private static HistoricalData storeAndReadBack(HistoricalData data, PhysicalDeviceType type) {
        RealtimeData row = ProtocolMappings.toRealtimeData(data);
        List<RealtimeParameter> values = new ArrayList<>();
        data.getData().accept(new EntryCollector(values));
        // The collector must leave each parameter's uniqueId at 0. toDeviceState receives the list
        // directly, so this read-back rests on the list rather than on an id match.
        for (RealtimeParameter value : values) {
            assertEquals(0, value.uniqueId);
        }
        return ProtocolMappings.toDeviceState(row, type, values);
    }

    @Test
    public void switcherSnapshotReadsBackAsStored() {
        // Ids 1 to 5 and 12 each get a different kind of value (record, two booleans, int, time,
        // text), so values swapped between kinds or ids show up as a wrong read.
        SwitcherAttributes switcher = new SwitcherAttributes();
        switcher.setRecord(1, SignalStrength.HighSignal);
        switcher.setBoolean(2, true);
        switcher.setBoolean(3, false);
        switcher.setInt(4, 17);
        switcher.setLocalTime(5, LocalTime.of(6, 30));
        switcher.setText(12, "Pump");
        // isPartial(true) is set here and checked after read-back, so the flag must travel in the
        // row along with id 7 and the timestamp.
        HistoricalData data = HistoricalData.builder()
                .uniqueId(AssociationId.valueOf(7))
                .timestamp(1_700_000_000_000L)
                .isPartial(true)
                .data(switcher)
                .build();

        HistoricalData back = storeAndReadBack(data, PhysicalDeviceType.SmartSwitcher);

        assertEquals(7, back.getUniqueId().getValue());
        assertEquals(1_700_000_000_000L, back.getTimestamp());
        assertTrue(back.isPartial());
        SwitcherAttributes read = (SwitcherAttributes) back.getData();
        assertEquals(SignalStrength.HighSignal, read.getRecord(1));
        assertTrue(read.getBoolean(2));
        assertFalse(read.getBoolean(3));
        assertEquals(17, read.getInt(4));
        assertEquals(LocalTime.of(6, 30), read.getLocalTime(5));
        assertEquals("Pump", read.getText(12));
        // Field 6 was never set, so read-back must not create it.
        assertFalse(read.hasAttribute(6));
    }

    @Test
    public void boostSnapshotKeepsItsShiftedFieldIdsApart() {
        // Six value kinds under ids 1, 2, 6, 8, 16 and 22, including a temperature reading, a long
        // and a duration; each must come back under its own id.
        ExtendedRecord boost = new ExtendedRecord();
        boost.setRecord(1, SignalStrength.WeakSignal);
        boost.setInt(2, 2450);
        boost.setReadingValue(6, Temperature.fromCelsius(21.5f));
        boost.setLong(8, 123_456L);
        boost.setDuration(16, Duration.ofMinutes(90));
        boost.setText(22, "M-4820CUK");
        // No isPartial call here, so the builder's default is stored, and it must read back as
        // false.
        HistoricalData data = HistoricalData.builder()
                .uniqueId(AssociationId.valueOf(3))
                .timestamp(42L)
                .data(boost)
                .build();

        HistoricalData back = storeAndReadBack(data, PhysicalDeviceType.PeldevikBoost);

        assertFalse(back.isPartial());
        ExtendedRecord read = (ExtendedRecord) back.getData();
        assertEquals(SignalStrength.WeakSignal, read.getRecord(1));
        assertEquals(2450, read.getInt(2));
        // Compared in Celsius with a 0.01 tolerance, as the float passes through a stored value
        // and a conversion.
        assertEquals(21.5f, read.getReading(6).toCelsius(), 0.01f);
        assertEquals(123_456L, read.getLong(8));
        assertEquals(Duration.ofMinutes(90), read.getDuration(16));
        assertEquals("M-4820CUK", read.getText(22));
    }

    @Test
    public void peldevikSnapshotReadsBackItsTemperatureAndDurations() {
        PeldevikAttributes peldevik = new PeldevikAttributes();
        peldevik.setReading(43, Temperature.fromCelsius(21.5f));
        // A null reading and a null timeout are stored and must read back as null, not as a zero
        // or other default.
        peldevik.setReadingValue(29, null);
        peldevik.setTimeout(41, null);
        peldevik.setDuration(42, Duration.ofMinutes(120));
        HistoricalData data = HistoricalData.builder()
                .uniqueId(AssociationId.valueOf(5))
                .timestamp(42L)
                .data(peldevik)
                .build();

        PeldevikAttributes read = (PeldevikAttributes) storeAndReadBack(data, PhysicalDeviceType.Peldevik).getData();
        assertEquals(21.5f, read.getReading(43).toCelsius(), 0.01f);
        assertEquals(null, read.getReadingValue(29));
        assertEquals(null, read.getTimeout(41));
        assertEquals(Duration.ofMinutes(120), read.getDuration(42));
    }

    /**
     * Parameter 2, which the switcher test stores with setBoolean, is given valueType 3 and the
     * text "yes" and passed to toDeviceState with an empty row. Reading it as a SmartSwitcher must
     * throw IllegalStateException.
     */
    @Test(expected = IllegalStateException.class)
    public void storedFlagOtherThanZeroOrOneIsRejected() {
        List<RealtimeParameter> values = new ArrayList<>();
        RealtimeParameter flag = new RealtimeParameter();
        flag.parameterId = 2;
        flag.valueType = 3;
        flag.value = "yes";
        values.add(flag);
        RealtimeData row = new RealtimeData();
        ProtocolMappings.toDeviceState(row, PhysicalDeviceType.SmartSwitcher, values);
    }
}
