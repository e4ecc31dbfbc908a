/*
 * Flattens device attribute records into a caller-supplied map from attribute name to value. Each
 * visit method walks the fixed id array for its record type and switches on every id to choose a
 * getter and, for some ids, an AttributeConverter conversion. It then puts the result under the
 * name the converter returns for that id. Only ids that have a case label and for which
 * hasAttribute is true produce entries. The map is shared by all visit calls and never cleared, so
 * visiting several records merges them, with later puts replacing earlier ones under the same
 * name.
 */
package com.gallarex.btbattery.network;

import attributeids.ExtendedAttributeIds;
import attributeids.MoonrayAttributeIds;
import attributeids.PirRecordIds;
import attributeids.SmartBatAttributeIds;
import attributeids.SmartLiAttributeIds;
import attributeids.SwitcherAttributeIds;
import attributeids.VoltmeterAttributeIds;
import app.device.attributes.ExtendedRecord;
import app.device.attributes.PeldevikAttributes;
import app.device.attributes.PirRecord;
import app.device.attributes.RecordVisitor;
import app.device.attributes.SmartBatAttributes;
import app.device.attributes.SmartLiAttributes;
import app.device.attributes.SwitcherAttributes;
import app.device.attributes.VoltmeterAttributes;
import app.reflect.SignalStrength;
import app.reflect.Temperature;

import java.time.Duration;
import java.time.LocalTime;

import java.util.Map;

/**
 * Whichever visit method a record dispatches to decides three things: the id array walked, the
 * name lookup used for keys and the getter chosen for each id.
 */
public class ProtoToMapAdapter implements RecordVisitor {

    /**
     * The long from converter.localTimeToMillis is boxed when put, so time-of-day attributes end
     * up in the map as Long rather than LocalTime.
     */
    private long toTicks(LocalTime time) {
        return converter.localTimeToMillis(time);
    }

    /**
     * Every visitor sends its id 1 value through here via converter.fromSignalLevel, so that entry
     * is always stored as an Integer.
     */
    private int decodeInt(SignalStrength signalStrength){
        return converter.fromSignalLevel(signalStrength);
    }

    @Override
    public void visitSwitcher(SwitcherAttributes record) {
        // Puts follow the order of SwitcherAttributeIds.ids. An id in that array with no case
        // label below is skipped without error, and an id listed twice is simply put again under
        // the same name.
        for (int key : SwitcherAttributeIds.ids) {
            switch (key) {
                case 1:
                    // Each getter in every visitor sits behind a hasAttribute check. An absent
                    // attribute adds nothing and leaves any entry already under that name
                    // untouched.
                    if(record.hasAttribute(key)){
                        SignalStrength value = record.getRecord(key);
                        values.put(converter.getSwitcherAttributeName(key), decodeInt(value));
                    }
                    break;
                case 2:
                case 3:
                    if(record.hasAttribute(key)){
                        // Ids 2 and 3 store the Boolean from getBoolean without conversion.
                        values.put(converter.getSwitcherAttributeName(key), record.getBoolean(key));
                    }
                    break;
                case 4:
                case 6:
                case 8:
                case 10:
                    if(record.hasAttribute(key)){
                        // The raw int goes through converter.toActionCode, so the map holds the
                        // converted value, not the record's own int. The break after the closing
                        // brace ends the case just as in the other cases.
                        values.put(converter.getSwitcherAttributeName(key), converter.toActionCode(record.getInt(key)));
                    }  break;
                case 5:
                case 7:
                case 9:
                case 11:
                    if(record.hasAttribute(key)){
                        // Ids 5, 7, 9 and 11 read a LocalTime and store the long that toTicks
                        // derives from it.
                        values.put(converter.getSwitcherAttributeName(key), toTicks(record.getLocalTime(key)));
                    }
                    break;
                case 12:
                    if(record.hasAttribute(key)){
                        // Id 12 is the only switcher attribute read with getText, and its value is
                        // stored as returned.
                        values.put(converter.getSwitcherAttributeName(key), record.getText(key));
                    }
                    break;
            }

        }
    }

    /**
     * Each adapter builds its own AttributeConverter in the constructor. Every name lookup and
     * value conversion in the visit methods goes through it.
     */
    private final AttributeConverter converter;
    /**
     * A raw Map owned by the caller and filled in place. Values of mixed types (Integer, Long,
     * Boolean, String, arrays and converter results) share it, so readers must check types
     * themselves.
     */
    private final Map values;

    @Override
    public void visitVoltmeter(VoltmeterAttributes record) {
        // Voltmeter keys come from getBatteryCapacityAttributeName, not from a lookup named after
        // the record type.
        for (int key : VoltmeterAttributeIds.ids) {
            switch (key) {
                case 1:
                    if(record.hasAttribute(key)){
                        values.put(converter.getBatteryCapacityAttributeName(key), decodeInt(record.getRecord(key)));
                    }
                    break;
                case 2:
                case 7:
                    if(record.hasAttribute(key)){
                        // Ids 2 and 7 are the only voltmeter ints stored raw. Ids 3, 4 and 6 also
                        // read getInt, but pass the value through a converter method first.
                        values.put(converter.getBatteryCapacityAttributeName(key), record.getInt(key));
                    }
                    break;
                case 3:
                    if(record.hasAttribute(key)){
                        // This uses toBatteryTypeOrdinal, a different converter method from
                        // Peldevik id 22's toBatteryTypeIndex and Extended id 19's
                        // toBatteryTypeCode, so changing one leaves the other two as they are.
                        values.put(converter.getBatteryCapacityAttributeName(key), converter.toBatteryTypeOrdinal(record.getInt(key)));
                    }
                    break;
                case 4:
                    if(record.hasAttribute(key)){
                        values.put(converter.getBatteryCapacityAttributeName(key), converter.toCapacityCode(record.getInt(key)));
                    }
                    break;
                case 5:
                case 8:
                    if(record.hasAttribute(key)){
                        values.put(converter.getBatteryCapacityAttributeName(key), record.getBoolean(key));
                    }
                    break;
                case 6:
                    if(record.hasAttribute(key)){
                        values.put(converter.getBatteryCapacityAttributeName(key), converter.toChargingStateCode(record.getInt(key)));
                    }
                    break;
                case 9:
                    if(record.hasAttribute(key)){
                        values.put(converter.getBatteryCapacityAttributeName(key), record.getText(key));
                    }
                    break;
            }
        }
    }

    @Override
    public void visitPeldevik(PeldevikAttributes record) {
        // Peldevik records are walked with MoonrayAttributeIds.ids and keyed by
        // getLoadControllerAttributeName. An id missing from that array is never read, even if the
        // record has it.
        for (int key : MoonrayAttributeIds.ids) {
            switch (key) {
                case 1:
                    if(record.hasAttribute(key)){
                        values.put(converter.getLoadControllerAttributeName(key), decodeInt(record.getRecord(key)));
                    }
                    break;
                case 2:
                    if(record.hasAttribute(key)){
                        values.put(converter.getLoadControllerAttributeName(key), converter.toLoadModeCode(record.getInt(key)));
                    }
                    break;
                case 3:
                    if(record.hasAttribute(key)){
                        values.put(converter.getLoadControllerAttributeName(key), record.getBoolean(key));
                    }
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 23:
                case 27:
                case 28:
                case 30:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 38:
                case 39:
                case 40:
                    // These 22 ids store getInt results unconverted, as Integer. Moving an id to
                    // the next group would change its stored type to Long, because that group
                    // reads getLong.
                    if(record.hasAttribute(key)){
                        values.put(converter.getLoadControllerAttributeName(key), record.getInt(key));
                    }
                    break;
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 44:
                    if(record.hasAttribute(key)){
                        // These nine ids read getLong and are stored as Long. Id 44 belongs here
                        // although its neighbours 43 and 45 take other paths.
                        values.put(converter.getLoadControllerAttributeName(key), record.getLong(key));
                    }
                    break;
                case 21:
                    if(record.hasAttribute(key)){
                        values.put(converter.getLoadControllerAttributeName(key), converter.toVoltageTypeCode(record.getInt(key)));
                    }
                    break;
                case 22:
                    if(record.hasAttribute(key)){
                        values.put(converter.getLoadControllerAttributeName(key), converter.toBatteryTypeIndex(record.getInt(key)));
                    }
                    break;
                case 24:
                    if(record.hasAttribute(key)){
                        values.put(converter.getLoadControllerAttributeName(key), converter.toLoadPortType(record.getInt(key)));
                    }
                    break;
                case 25:
                case 26:
                    if(record.hasAttribute(key)){
                        // Ids 25 and 26 take the same LocalTime-to-long path as switcher ids 5, 7,
                        // 9 and 11.
                        values.put(converter.getLoadControllerAttributeName(key), toTicks(record.getLocalTime(key)));
                    }
                    break;
                case 29:
                    if(record.hasAttribute(key)){
                        String name = converter.getLoadControllerAttributeName(key);
                        // Id 29 reads through getReadingValue while id 43 uses getReading. Both
                        // results are then passed to toFloatOrNull.
                        Temperature temperature = record.getReadingValue(key);
                        values.put(name, converter.toFloatOrNull(temperature));
                    }
                    break;
                case 37:
                    if(record.hasAttribute(key)){
                        // Id 37 is read with getInteger rather than getInt, and the result is
                        // stored without conversion.
                        values.put(converter.getLoadControllerAttributeName(key), record.getInteger(key));
                    }
                    break;
                case 41:
                    if(record.hasAttribute(key)){
                        String name = converter.getLoadControllerAttributeName(key);
                        // Id 41 is read with getTimeout, unlike id 42's getDuration. It is the
                        // only duration in this class tested for null before durationToMillis.
                        Duration duration = record.getTimeout(key);
                        // A missing duration is stored as null.
                        values.put(name, duration != null ? Long.valueOf(converter.durationToMillis(duration)) : null);
                    }
                    break;
                case 42:
                    if(record.hasAttribute(key)){
                        values.put(converter.getLoadControllerAttributeName(key), converter.durationToMillis(record.getDuration(key)));
                    }
                    break;
                case 43:
                    if(record.hasAttribute(key)){
                        Temperature temperature = record.getReading(key);
                        values.put(converter.getLoadControllerAttributeName(key), converter.toFloatOrNull(temperature));
                    }
                    break;
                case 45:
                case 46:
                case 47:
                    if(record.hasAttribute(key)){
                        // Ids 45 to 47 read getString and id 48 reads getText. Both are stored
                        // exactly as returned.
                        values.put(converter.getLoadControllerAttributeName(key), record.getString(key));
                    }
                    break;
                case 48:
                    if(record.hasAttribute(key)){
                        values.put(converter.getLoadControllerAttributeName(key), record.getText(key));
                    }
                    break;
            }
        }
    }

    @Override
    public void visitSmartBat(SmartBatAttributes record) {
        // Smart battery keys come from getBatteryAttributeName, walked in the order of
        // SmartBatAttributeIds.ids.
        for (int key : SmartBatAttributeIds.ids) {
            switch (key) {
                case 1:
                    if(record.hasAttribute(key)){
                        SignalStrength value = record.getRecord(key);
                        values.put(converter.getBatteryAttributeName(key), decodeInt(value));
                    }
                    break;
                case 2:
                case 3:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                    if(record.hasAttribute(key)){
                        // Eight ids share this raw getInt path. Id 4, which sits between them, is
                        // instead a Temperature converted by toFloatOrNull.
                        values.put(converter.getBatteryAttributeName(key), record.getInt(key));
                    }
                    break;
                case 4:
                    if(record.hasAttribute(key)){
                        Temperature temperature = record.getReading(key);
                        values.put(converter.getBatteryAttributeName(key), converter.toFloatOrNull(temperature));
                    }
                    break;
                case 11:
                    if(record.hasAttribute(key)){
                        values.put(converter.getBatteryAttributeName(key), record.getText(key));
                    }
                    break;
                case 12:
                    if(record.hasAttribute(key)){
                        // The int array from getIntArray is put as the map value itself, not
                        // turned into a list.
                        values.put(converter.getBatteryAttributeName(key), record.getIntArray(key));
                    }
                    break;
            }
        }
    }

    @Override
    public void visitSmartLi(SmartLiAttributes record) {
        // SmartLi keys come from getValbeVexAttributeName, in the order of
        // SmartLiAttributeIds.ids.
        for (int key : SmartLiAttributeIds.ids) {
            switch (key) {
                case 1:
                    if(record.hasAttribute(key)){
                        SignalStrength value = record.getRecord(key);
                        values.put(converter.getValbeVexAttributeName(key), decodeInt(value));
                    }
                    break;
                case 2:
                case 4:
                case 6:
                case 7:
                case 8:
                case 11:
                case 12:
                case 13:
                case 14:
                    if(record.hasAttribute(key)){
                        values.put(converter.getValbeVexAttributeName(key), record.getInt(key));
                    }
                    break;
                case 3:
                    if(record.hasAttribute(key)){
                        values.put(converter.getValbeVexAttributeName(key), record.getIntArray(key));
                    }
                    break;
                case 5:
                    if(record.hasAttribute(key)){
                        // Id 5 is the only attribute in this visitor holding several readings.
                        // toFloatArray converts the whole array, whereas ids 15 to 18 convert one
                        // reading each with toFloatOrNull.
                        Temperature[] temperatures = record.getReadings(key);
                        values.put(converter.getValbeVexAttributeName(key), converter.toFloatArray(temperatures));
                    }
                    break;
                case 9:
                case 10:
                    if(record.hasAttribute(key)){
                        values.put(converter.getValbeVexAttributeName(key), record.getBoolean(key));
                    }
                    break;
                case 15:
                case 16:
                case 17:
                case 18:
                    if(record.hasAttribute(key)){
                        Temperature temperature = record.getReading(key);
                        values.put(converter.getValbeVexAttributeName(key), converter.toFloatOrNull(temperature));
                    }
                    break;
                case 19:
                    if(record.hasAttribute(key)){
                        values.put(converter.getValbeVexAttributeName(key), record.getText(key));
                    }
                    break;
            }
        }
    }

    @Override
    public void visitExtended(ExtendedRecord record) {
        // Extended records are keyed by getControllerAttributeName and walked in the order of
        // ExtendedAttributeIds.ids.
        for (int key : ExtendedAttributeIds.ids) {
            switch (key) {
                case 1:
                    if(record.hasAttribute(key)){
                        values.put(converter.getControllerAttributeName(key), decodeInt(record.getRecord(key)));
                    }
                    break;
                case 2:
                    if(record.hasAttribute(key)){
                        // Id 2 is the only attribute anywhere in this class routed through
                        // toOneBasedIndex before storing.
                        values.put(converter.getControllerAttributeName(key), converter.toOneBasedIndex(record.getInt(key)));
                    }
                    break;
                case 3:
                case 4:
                case 5:
                case 7:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 18:
                    if(record.hasAttribute(key)){
                        values.put(converter.getControllerAttributeName(key), record.getInt(key));
                    }
                    break;
                case 6:
                    if(record.hasAttribute(key)){
                        Temperature temperature = record.getReading(key);
                        values.put(converter.getControllerAttributeName(key), converter.toFloatOrNull(temperature));
                    }
                    break;
                case 8:
                    if(record.hasAttribute(key)){
                        // Id 8 is the single Extended attribute read with getLong, so its entry is
                        // a Long while its integer neighbours are Integer.
                        values.put(converter.getControllerAttributeName(key), record.getLong(key));
                    }
                    break;
                case 16:
                case 17:
                    if(record.hasAttribute(key)){
                        // Ids 16 and 17 store durationToMillis of getDuration, the same conversion
                        // Peldevik id 42 uses.
                        values.put(converter.getControllerAttributeName(key), converter.durationToMillis(record.getDuration(key)));
                    }
                    break;
                case 19:
                    if(record.hasAttribute(key)){
                        values.put(converter.getControllerAttributeName(key), converter.toBatteryTypeCode(record.getInt(key)));
                    }
                    break;
                // This uses the same toVoltageTypeCode as Peldevik id 21.
                case 20:
                    if(record.hasAttribute(key)){
                        values.put(converter.getControllerAttributeName(key), converter.toVoltageTypeCode(record.getInt(key)));
                    }
                    break;
                case 21:
                    if(record.hasAttribute(key)){
                        // Id 21 reads getString and id 22 reads getText. Neither is converted.
                        values.put(converter.getControllerAttributeName(key), record.getString(key));
                    }
                    break;
                case 22:
                    if(record.hasAttribute(key)){
                        values.put(converter.getControllerAttributeName(key), record.getText(key));
                    }
                    break;
            }
        }
    }

    @Override
    public void visitPir(PirRecord record) {
        // PIR records handle three ids, keyed by getMovementAttributeName: the signal entry, one
        // raw int and one Long.
        for (int key : PirRecordIds.ids) {
            switch (key) {
                case 1:
                    if(record.hasAttribute(key)){
                        values.put(converter.getMovementAttributeName(key), decodeInt(record.getRecord(key)));
                    }
                    break;
                case 2:
                    if(record.hasAttribute(key)){
                        values.put(converter.getMovementAttributeName(key), record.getInt(key));
                    }
                    break;
                case 3:
                    if(record.hasAttribute(key)){
                        values.put(converter.getMovementAttributeName(key), record.getLong(key));
                    }
                    break;
            }
        }
    }

    /**
     * The map is kept by reference, so the caller reads results from its own map after visiting. A
     * null map throws NullPointerException at the first attribute that is present.
     */
    public ProtoToMapAdapter(Map values){
        super();
        this.values = values;
        converter = new AttributeConverter();
    }
}
