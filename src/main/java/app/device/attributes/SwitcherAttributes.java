/*
 * Keeps one Switcher record in a map from attribute id to boxed value, read and written through
 * typed getter/setter pairs that split the ids 1 to 12 so that each id has exactly one type. The
 * int ids 4, 6, 8 and 10 alternate with the LocalTime ids 5, 7, 9 and 11, so each of these two
 * getters rejects the ids on either side of its own. Required getters throw IllegalStateException
 * when no value is stored, getText returns null, and every accessor throws
 * IllegalArgumentException for ids outside its list. merge lays another Switcher record over this
 * one.
 */
package app.device.attributes;

import app.reflect.SignalStrength;

import java.time.LocalTime;
import java.util.stream.Collectors;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Switcher attribute values, keyed by attribute id.
 */
public class SwitcherAttributes extends AbstractAttributes implements Mergeable {

    /**
     * Only the setters and merge write here, so each key is an id from 1 to 12 whose value matches
     * its getter's cast.
     */
    private final Map<Integer, Object> values = new HashMap<>();

    /**
     * Even ids from 4 to 10 only; getInt(5) throws IllegalArgumentException because 5 is a
     * LocalTime id, and a listed id with no value throws IllegalStateException.
     */
    @Override
    public int getInt(int attribute) {
        switch (attribute) {
            case 4:
            case 6:
            case 8:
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
            case 4:
            case 6:
            case 8:
            case 10:
                values.put(attribute, value);
                break;

            default:
                throw new IllegalArgumentException("Unexpected attribute: " + attribute);
        }
    }

    /**
     * Id 12 is optional: unset or set to null, it returns null instead of throwing.
     */
    @Override
    public String getText(int attribute) {
        switch (attribute) {
            case 12: {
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
            case 12:
                values.put(attribute, value);
                break;

            default:
                throw new IllegalArgumentException("Unexpected attribute: " + attribute);
        }
    }

    /**
     * Ids 2 and 3 hold Boolean values boxed by setBoolean; an unset one throws
     * IllegalStateException.
     */
    @Override
    public boolean getBoolean(int attribute) {
        switch (attribute) {
            case 2:
            case 3: {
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
            case 2:
            case 3:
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

    /**
     * Odd ids from 5 to 11 only; setLocalTime accepts null, and this then throws
     * IllegalStateException even though hasAttribute reports the id as present.
     */
    @Override
    public LocalTime getLocalTime(int attribute) {
        switch (attribute) {
            case 5:
            case 7:
            case 9:
            case 11: {
                Object value = values.get(attribute);
                if (value == null) {
                    throw new IllegalStateException("Missing attribute: " + attribute);
                }
                return (LocalTime) value;
            }

            default:
                throw new IllegalArgumentException("Unexpected attribute: " + attribute);
        }
    }

    @Override
    public void setLocalTime(int attribute, LocalTime value) {
        switch (attribute) {
            case 5:
            case 7:
            case 9:
            case 11:
                values.put(attribute, value);
                break;

            default:
                throw new IllegalArgumentException("Unexpected attribute: " + attribute);
        }
    }

    /**
     * Live key view: it reflects later sets and merges, and removing a key removes that attribute.
     */
    @Override
    public Set getKeys() {
        return values.keySet();
    }

    /**
     * A key stored with null counts as present, and an id this record does not define gives false
     * rather than an exception.
     */
    @Override
    public boolean hasAttribute(int attribute) {
        return values.containsKey(attribute);
    }

    /**
     * Ids appear in HashMap order inside "Switcher [" and "]".
     */
    @Override
    public String toString() {
        return (String) getKeys().stream()
                .map(new AttributeNameFormatter())
                .collect(Collectors.joining(",", "Switcher [", "]"));
    }

    /**
     * Hands this record to the visitor's Switcher method with its concrete type.
     */
    @Override
    public void accept(RecordVisitor visitor) {
        visitor.visitSwitcher(this);
    }

    /**
     * Entries in other replace those with the same id here, and all others stay. A non-Switcher
     * argument throws ClassCastException, and null throws NullPointerException.
     */
    @Override
    public void merge(Mergeable other) {
        SwitcherAttributes switcher = (SwitcherAttributes) other;
        values.putAll(switcher.values);
    }

}
