package app.history;

import app.device.attributes.ExtendedRecord;
import app.device.attributes.HistoricalData;
import app.device.attributes.Mergeable;
import app.device.attributes.PeldevikAttributes;
import app.device.attributes.PirRecord;
import app.device.attributes.SmartBatAttributes;
import app.device.attributes.SmartLiAttributes;
import app.device.attributes.SwitcherAttributes;
import app.device.attributes.VoltmeterAttributes;
import app.reflect.SignalStrength;

import device.PhysicalDeviceType;

import java.util.List;

import model.AssociationId;

/**
 * How a device's attributes are kept in the realtime tables: the field id that each attribute id
 * is stored under, the codes of stored values, and the conversion of a whole snapshot. Every
 * mapping here has its inverse beside it, so what TagStringWriter writes TagValueParser reads back.
 */
public abstract class ProtocolMappings {

    /**
     * The snapshot row for a record; its rowId stays 0 until the row is inserted.
     */
    public static RealtimeData toRealtimeData(HistoricalData record) {
        RealtimeData data = new RealtimeData();
        data.deviceId = record.getUniqueId().getValue();
        data.timestamp = record.getTimestamp();
        data.sentAsPartial = record.isPartial();
        return data;
    }

    /**
     * Rebuilds a record from its snapshot row and the row's values, read into the attributes of
     * the device's type. A type that keeps no attributes throws IllegalStateException.
     */
    public static HistoricalData toDeviceState(RealtimeData data, PhysicalDeviceType type, List children) {
        Mergeable attributes = newAttributes(type);
        attributes.accept(new EntryBatchVisitor(children));
        return HistoricalData.builder()
                .uniqueId(AssociationId.valueOf(data.deviceId))
                .timestamp(data.timestamp)
                .isPartial(data.sentAsPartial)
                .data(attributes)
                .build();
    }

    private static Mergeable newAttributes(PhysicalDeviceType type) {
        switch (type) {
            case PeldevikBoost:
                return new ExtendedRecord();
            case Peldevik:
            case BlackPeldevik:
                return new PeldevikAttributes();
            case Voltmeter:
                return new VoltmeterAttributes();
            case SmartSwitcher:
                return new SwitcherAttributes();
            case ValbeVex:
                return new SmartBatAttributes();
            case SmartLiBms:
                return new SmartLiAttributes();
            case ZalrevelPir:
                return new PirRecord();
            default:
                throw new IllegalStateException("Unexpected value: " + type);
        }
    }

    // Field ids. Boost (extended) records store attribute n under field n - 1; every other record
    // stores an attribute under its own id.

    public static int switcherAttributeIndex(int attributeId) {
        return attributeId;
    }

    public static int switcherAttributeId(int fieldId) {
        return fieldId;
    }

    public static int validateStep(int attributeId) {
        return requireInRange(attributeId, 1, 9);
    }

    public static int validateLevel(int fieldId) {
        return requireInRange(fieldId, 1, 9);
    }

    public static int checkPeldevikAttributeIndex(int attributeId) {
        return requireInRange(attributeId, 1, 48);
    }

    public static int checkPeldevikAttributeId(int fieldId) {
        return requireInRange(fieldId, 1, 48);
    }

    public static int smartBatAttributeId(int attributeId) {
        return attributeId;
    }

    public static int smartBatAttributeIndex(int fieldId) {
        return fieldId;
    }

    public static int smartLiAttributeIndex(int attributeId) {
        return attributeId;
    }

    public static int smartLiAttributeId(int fieldId) {
        return fieldId;
    }

    public static int peldevikBoostSlimAttributeIndex(int attributeId) {
        return attributeId - 1;
    }

    public static int peldevikBoostSlimAttributeId(int fieldId) {
        return fieldId + 1;
    }

    public static int normalizeMode(int attributeId) {
        return attributeId;
    }

    public static int normalizeLevel(int fieldId) {
        return fieldId;
    }

    // Stored values.

    /**
     * Signal levels 0 to 4, in the order of the constants.
     */
    public static int signalToCode(SignalStrength signal) {
        return signal.ordinal();
    }

    public static SignalStrength signalFromCode(int code) {
        SignalStrength[] levels = SignalStrength.values();
        if (code < 0 || code >= levels.length) {
            throw new IllegalArgumentException("Unknown signal level: " + code);
        }
        return levels[code];
    }

    public static int batteryCodeFromType(int batteryType) {
        return batteryType;
    }

    public static int batteryTypeFromCode(int code) {
        return code;
    }

    /**
     * Flags are stored as "1" or "0"; any other text throws IllegalStateException.
     */
    public static boolean parseFlag(String value) {
        switch (value) {
            case "1":
                return true;
            case "0":
                return false;
            default:
                throw new IllegalStateException("Invalid flag: " + value);
        }
    }

    private static int requireInRange(int id, int first, int last) {
        if (id < first || id > last) {
            throw new IllegalArgumentException("Unknown attribute id: " + id);
        }
        return id;
    }
}
