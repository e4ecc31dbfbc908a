/*
 * Keeps one Voltmeter record in a map from attribute id to boxed value, read and written through
 * typed getter/setter pairs that split the ids 1 to 9 so that each id has exactly one type.
 * Required getters throw IllegalStateException for a listed id with no value, getText returns
 * null, and every accessor throws IllegalArgumentException for ids outside its list. merge copies
 * another Voltmeter record's entries over this one.
 */
package app.device.attributes;

import app.reflect.SignalStrength;

import java.util.stream.Collectors;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Voltmeter attribute values, keyed by attribute id.
 */
public class VoltmeterAttributes extends AbstractAttributes implements Mergeable {

    /**
     * Written only by the setters and merge, so each key is an id from 1 to 9 whose value matches
     * its getter's cast.
     */
    private final Map<Integer, Object> values = new HashMap<>();

    /**
     * Ids 5 and 8 sit among the int ids but belong to getBoolean, so getInt(5) throws
     * IllegalArgumentException; a listed id with no value throws IllegalStateException.
     */
    @Override
    public int getInt(int attribute) {
        switch (attribute) {
            case 2:
            case 3:
            case 4:
            case 6:
            case 7: {
                Object value = values.get(attribute);
                if (value == null) {
                    throw new IllegalStateException("Missing attribute: " + attribute);
                }
                return (Integer) value;
            }

            default:
                throw new IllegalArgumentException("Unexpected attribute: " + attribute);
        }
    }

    @Override
    public void setInt(int attribute, int value) {
        switch (attribute) {
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
                values.put(attribute, value);
                break;

            default:
                throw new IllegalArgumentException("Unexpected attribute: " + attribute);
        }
    }

    /**
     * Id 9 is optional: unset or set to null, it returns null rather than throwing.
     */
    @Override
    public String getText(int attribute) {
        switch (attribute) {
            case 9: {
                Object value = values.get(attribute);
                if (value == null) {
                    return null;
                }
                return (String) value;
            }

            default:
                throw new IllegalArgumentException("Unexpected attribute: " + attribute);
        }
    }

    @Override
    public void setText(int attribute, String value) {
        switch (attribute) {
            case 9:
                values.put(attribute, value);
                break;

            default:
                throw new IllegalArgumentException("Unexpected attribute: " + attribute);
        }
    }

    /**
     * Ids 5 and 8 are flags boxed by setBoolean; an unset flag throws IllegalStateException.
     */
    @Override
    public boolean getBoolean(int attribute) {
        switch (attribute) {
            case 5:
            case 8: {
                Object value = values.get(attribute);
                if (value == null) {
                    throw new IllegalStateException("Missing attribute: " + attribute);
                }
                return (Boolean) value;
            }

            default:
                throw new IllegalArgumentException("Unexpected attribute: " + attribute);
        }
    }

    @Override
    public void setBoolean(int attribute, boolean value) {
        switch (attribute) {
            case 5:
            case 8:
                values.put(attribute, value);
                break;

            default:
                throw new IllegalArgumentException("Unexpected attribute: " + attribute);
        }
    }

    /**
     * Returns the SignalStrength object stored under id 1 by setRecord; if none is stored, it
     * throws IllegalStateException.
     */
    @Override
    public SignalStrength getRecord(int attribute) {
        switch (attribute) {
            case 1: {
                Object value = values.get(attribute);
                if (value == null) {
                    throw new IllegalStateException("Missing attribute: " + attribute);
                }
                return (SignalStrength) value;
            }

            default:
                throw new IllegalArgumentException("Unexpected attribute: " + attribute);
        }
    }

    @Override
    public void setRecord(int attribute, SignalStrength value) {
        switch (attribute) {
            case 1:
                values.put(attribute, value);
                break;

            default:
                throw new IllegalArgumentException("Unexpected attribute: " + attribute);
        }
    }

    /**
     * Live key view: later sets and merges show in it, and removing a key removes that attribute's
     * value.
     */
    @Override
    public Set getKeys() {
        return values.keySet();
    }

    /**
     * Counts keys stored with null as present, and answers false rather than throwing for ids this
     * record does not define.
     */
    @Override
    public boolean hasAttribute(int attribute) {
        return values.containsKey(attribute);
    }

    /**
     * Set ids in HashMap order between "Voltmeter [" and "]"; an empty record prints "Voltmeter
     * []".
     */
    @Override
    public String toString() {
        return (String) getKeys().stream()
                .map(new AttributeNameFormatter())
                .collect(Collectors.joining(",", "Voltmeter [", "]"));
    }

    /**
     * Passes this record to the visitor's Voltmeter method so it is handled with its concrete
     * type.
     */
    @Override
    public void accept(RecordVisitor visitor) {
        visitor.visitVoltmeter(this);
    }

    /**
     * Other's entries replace those with the same id, and the rest stay. A different Mergeable
     * type throws ClassCastException.
     */
    @Override
    public void merge(Mergeable other) {
        VoltmeterAttributes voltmeter = (VoltmeterAttributes) other;
        values.putAll(voltmeter.values);
    }

}
