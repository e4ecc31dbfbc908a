/*
 * Stores one SmartLi record in a single map from attribute id to boxed value, read and written
 * through typed getter/setter pairs whose id lists split the ids 1 to 19 so that each id has
 * exactly one type. Besides scalar values, the record holds an int array and a Temperature array,
 * both kept by reference, so writes through a returned array change the stored value. Required
 * getters throw IllegalStateException for a listed id with no value, the text getter returns null,
 * and every accessor throws IllegalArgumentException for an id outside its list. merge copies
 * another SmartLi record's entries over this one's.
 */
package app.device.attributes;

import app.reflect.SignalStrength;
import app.reflect.Temperature;

import java.util.stream.Collectors;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * SmartLi attribute values, keyed by attribute id.
 */
public class SmartLiAttributes extends AbstractAttributes implements Mergeable {

    /**
     * Written only by the setters and merge, so each key lies in 1 to 19 and its value has the
     * type the owning getter casts to.
     */
    private final Map<Integer, Object> values = new HashMap<>();

    /**
     * Ids 3 and 5 between the int ids belong to the array getters, and 9 and 10 belong to
     * getBoolean, so this rejects them. For example, getInt(9) throws IllegalArgumentException
     * even after setBoolean(9, true).
     */
    @Override
    public int getInt(int attribute) {
        switch (attribute) {
            case 2:
            case 4:
            case 6:
            case 7:
            case 8:
            case 11:
            case 12:
            case 13:
            case 14: {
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
            case 4:
            case 6:
            case 7:
            case 8:
            case 11:
            case 12:
            case 13:
            case 14:
                values.put(attribute, value);
                break;

            default:
                throw new IllegalArgumentException("Unexpected attribute: " + attribute);
        }
    }

    /**
     * Id 19 is the only value this record reads as optional: unset, or set to null, it returns
     * null instead of throwing.
     */
    @Override
    public String getText(int attribute) {
        switch (attribute) {
            case 19: {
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
            case 19:
                values.put(attribute, value);
                break;

            default:
                throw new IllegalArgumentException("Unexpected attribute: " + attribute);
        }
    }

    /**
     * Flags 9 and 10 are stored as Boolean through autoboxing in setBoolean. Reading one that was
     * never set throws IllegalStateException.
     */
    @Override
    public boolean getBoolean(int attribute) {
        switch (attribute) {
            case 9:
            case 10: {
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
            case 9:
            case 10:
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
     * Four separate Temperature values live under ids 15 to 18. They are distinct from the
     * Temperature array under id 5, which only getReadings accepts.
     */
    @Override
    public Temperature getReading(int attribute) {
        switch (attribute) {
            case 15:
            case 16:
            case 17:
            case 18: {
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
            case 15:
            case 16:
            case 17:
            case 18:
                values.put(attribute, value);
                break;

            default:
                throw new IllegalArgumentException("Unexpected attribute: " + attribute);
        }
    }

    /**
     * Returns the stored array itself, so element writes by the caller change the record.
     * setIntArray likewise keeps the caller's array, not a copy.
     */
    @Override
    public int[] getIntArray(int attribute) {
        switch (attribute) {
            case 3: {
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

    @Override
    public void setIntArray(int attribute, int[] value) {
        switch (attribute) {
            case 3:
                values.put(attribute, value);
                break;

            default:
                throw new IllegalArgumentException("Unexpected attribute: " + attribute);
        }
    }

    /**
     * Returns the stored Temperature[] itself, so replacing an element changes the record. An
     * array stored as null by setReadings makes this throw IllegalStateException.
     */
    @Override
    public Temperature[] getReadings(int attribute) {
        switch (attribute) {
            case 5: {
                Object value = values.get(attribute);
                if (value == null) {
                    throw new IllegalStateException("Missing attribute: " + attribute);
                }
                return (Temperature[]) value;
            }

            default:
                throw new IllegalArgumentException("Unexpected attribute: " + attribute);
        }
    }

    @Override
    public void setReadings(int attribute, Temperature[] value) {
        switch (attribute) {
            case 5:
                values.put(attribute, value);
                break;

            default:
                throw new IllegalArgumentException("Unexpected attribute: " + attribute);
        }
    }

    /**
     * Live key view of the map: later sets and merges appear in it, and removing a key removes
     * that attribute's value.
     */
    @Override
    public Set getKeys() {
        return values.keySet();
    }

    /**
     * Includes keys stored with null values, and gives false rather than an exception for ids this
     * record never defines.
     */
    @Override
    public boolean hasAttribute(int attribute) {
        return values.containsKey(attribute);
    }

    /**
     * Joins the set ids in HashMap order between "SmartLi [" and "]", and gives "SmartLi []" when
     * nothing is set.
     */
    @Override
    public String toString() {
        return (String) getKeys().stream()
                .map(new AttributeNameFormatter())
                .collect(Collectors.joining(",", "SmartLi [", "]"));
    }

    /**
     * Sends this record to the visitor's SmartLi method so the visitor works with the concrete
     * type.
     */
    @Override
    public void accept(RecordVisitor visitor) {
        visitor.visitSmartLi(this);
    }

    /**
     * Ids present in other take its values and the rest stay; for example, {2=1, 9=true} merged
     * with {2=4} gives {2=4, 9=true}. Both arrays are shared with other, not copied. A different
     * Mergeable type throws ClassCastException.
     */
    @Override
    public void merge(Mergeable other) {
        SmartLiAttributes smartLi = (SmartLiAttributes) other;
        values.putAll(smartLi.values);
    }

}
