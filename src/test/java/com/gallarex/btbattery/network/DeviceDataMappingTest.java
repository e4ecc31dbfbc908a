/*
 * Round-trips server attribute maps through device records. AttributeWriter fills a record from a
 * map, ProtoToMapAdapter writes the record into a new map, and both maps must hold the same keys
 * with numerically equal values. One test covers a PeldevikAttributes record and the other an
 * ExtendedRecord.
 */
package com.gallarex.btbattery.network;

import static org.junit.Assert.assertEquals;

import app.device.attributes.ExtendedRecord;
import app.device.attributes.PeldevikAttributes;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Device data synced with the server: AttributeWriter fills a device record from the server's
 * attribute map, and ProtoToMapAdapter writes the record back out for upload. A value must come
 * back under its name as it went in, through each code conversion.
 */
public class DeviceDataMappingTest {

    /**
     * Values are compared as doubles within 0.001, so a number that comes back as another numeric
     * type still matches; for example, 3_600_000L matches 3600000.0. The key sets must match
     * exactly.
     */
    private static void assertSameValues(Map<String, Object> expected, Map<String, Object> actual) {
        assertEquals(expected.keySet(), actual.keySet());
        for (Map.Entry<String, Object> entry : expected.entrySet()) {
            assertEquals(entry.getKey(), ((Number) entry.getValue()).doubleValue(),
                    ((Number) actual.get(entry.getKey())).doubleValue(), 1e-3);
        }
    }

    @Test
    public void chargeControllerValuesGoBackAsTheyCame() {
        Map<String, Object> fromServer = new HashMap<>();
        fromServer.put("charging_status", 1);
        fromServer.put("battery_rated_voltage_code", 2);
        fromServer.put("battery_type", 3);
        fromServer.put("load_controlling_modes", 3);
        // A fractional value shows that the decimal part survives the round trip, within 0.001.
        fromServer.put("temperature_charging_limits", 318.5);
        fromServer.put("battery_temperature", 298);
        fromServer.put("equalize_duration", 7_200_000);
        // A long here and an int in the other duration send both number types through the
        // conversion.
        fromServer.put("boost_duration", 3_600_000L);
        PeldevikAttributes record = new PeldevikAttributes();

        new AttributeWriter(fromServer).visitPeldevik(record);
        Map<String, Object> upload = new HashMap<>();
        new ProtoToMapAdapter(upload).visitPeldevik(record);

        assertSameValues(fromServer, upload);
    }

    @Test
    public void boostControllerCodesGoBackAsTheyCame() {
        Map<String, Object> fromServer = new HashMap<>();
        fromServer.put("charging_status", 4);
        fromServer.put("battery_type", 1);
        fromServer.put("equalize_duration", 600_000);
        ExtendedRecord record = new ExtendedRecord();

        new AttributeWriter(fromServer).visitExtended(record);
        Map<String, Object> upload = new HashMap<>();
        new ProtoToMapAdapter(upload).visitExtended(record);

        assertSameValues(fromServer, upload);
    }
}
