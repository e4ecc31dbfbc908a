/*
 * Stores one SmartBat record as a map from attribute id to boxed value, read and written through
 * typed getter/setter pairs whose id lists split the ids 1 to 12 so that each id has exactly one
 * type. Required getters throw IllegalStateException when a listed id has no value, getText
 * returns null instead, and every accessor throws IllegalArgumentException for an id outside its
 * list. merge lays another SmartBat record's entries over this one.
 */
package app.device.attributes;

import app.reflect.SignalStrength;
import app.reflect.Temperature;

import java.util.stream.Collectors;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * SmartBat attribute values, keyed by attribute id.
 */
public class SmartBatAttributes extends AbstractAttributes implements Mergeable {

    /**
     * Written only by the setters and merge, so each key lies in 1 to 12 and its value matches the
     * cast in the getter that owns that id.
     */
    private final Map<Integer, Object> values = new HashMap<>();

    /**
     * Id 4 falls between the int ids but is the Temperature read by getReading, so getInt(4)
     * throws IllegalArgumentException. A listed id with no value throws IllegalStateException.
     */
    @Override
    public int getInt(int attribute) {
        switch (attribute) {
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10: {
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
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                values.put(attribute, value);
                break;

            default:
                throw new IllegalArgumentException("Unexpected attribute: " + attribute);
        }
    }

    /**
     * Id 11 is optional: if it was never set, or was set to null, this returns null rather than
     * throwing.
     */
    @Override
    public String getText(int attribute) {
        switch (attribute) {
            case 11: {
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
            case 11:
                values.put(attribute, value);
                break;

            default:
                throw new IllegalArgumentException("Unexpected attribute: " + attribute);
        }
    }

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

    @Override
    public Temperature getReading(int attribute) {
        switch (attribute) {
            case 4: {
                Object value = values.get(attribute);
                if (value == null) {
                    throw new IllegalStateException("Missing attribute: " + attribute);
                }
                return (Temperature) value;
            }

            default:
                throw new IllegalArgumentException("Unexpected attribute: " + attribute);
        }
    }

    @Override
    public void setReading(int attribute, Temperature value) {
        switch (attribute) {
            case 4:
                values.put(attribute, value);
                break;

            default:
                throw new IllegalArgumentException("Unexpected attribute: " + attribute);
        }
    }

    /**
     * Returns the same array object that setIntArray stored, so writing to its elements changes
     * the value this record holds. An empty array is stored and returned as it is.
     */
    @Override
    public int[] getIntArray(int attribute) {
        switch (attribute) {
            case 12: {
                Object value = values.get(attribute);
                if (value == null) {
                    throw new IllegalStateException("Missing attribute: " + attribute);
                }
                return (int[]) value;
            }

            default:
                throw new IllegalArgumentException("Unexpected attribute: " + attribute);
        }
    }

    /**
     * Keeps the caller's array without copying it, so the caller's later writes show up in
     * getIntArray. A null argument is stored too, after which getIntArray throws
     * IllegalStateException.
     */
    @Override
    public void setIntArray(int attribute, int[] value) {
        switch (attribute) {
            case 12:
                values.put(attribute, value);
                break;

            default:
                throw new IllegalArgumentException("Unexpected attribute: " + attribute);
        }
    }

    /**
     * Live view of the map's keys: it grows with later sets and merges, and removing an element
     * removes that attribute.
     */
    @Override
    public Set getKeys() {
        return values.keySet();
    }

    /**
     * Counts a key stored with null as present, and returns false rather than throwing for ids
     * this record does not define.
     */
    @Override
    public boolean hasAttribute(int attribute) {
        return values.containsKey(attribute);
    }

    /**
     * Ids appear in HashMap iteration order, joined by commas between "SmartBat [" and "]".
     */
    @Override
    public String toString() {
        return (String) getKeys().stream()
                .map(new AttributeNameFormatter())
                .collect(Collectors.joining(",", "SmartBat [", "]"));
    }

    /**
     * Hands this record to the visitor's SmartBat method, so the visitor receives the concrete
     * type.
     */
    @Override
    public void accept(RecordVisitor visitor) {
        visitor.visitSmartBat(this);
    }

    /**
     * Matching ids take other's values and all other ids stay. The int array is shared by
     * reference, not copied. A non-SmartBat argument throws ClassCastException.
     */
    @Override
    public void merge(Mergeable other) {
        SmartBatAttributes smartBat = (SmartBatAttributes) other;
        values.putAll(smartBat.values);
    }

}
