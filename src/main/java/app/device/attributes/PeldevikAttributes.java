/*
 * Stores one record's values in a single map from integer attribute id to boxed value, read and
 * written through typed getter/setter pairs that each accept a fixed list of ids. The ids 1 to 48
 * are split so that each id belongs to exactly one type, so only the setter of that type can write
 * it and the getter's cast always matches. Required getters throw when a listed id has no value,
 * while the text, Integer, reading-value and timeout getters return null instead. merge lays
 * another record's entries over this one, toString lists the ids that are set, and accept hands
 * the record to a visitor.
 */
package app.device.attributes;

import app.reflect.SignalStrength;
import app.reflect.Temperature;

import java.time.Duration;
import java.time.LocalTime;
import java.util.stream.Collectors;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Peldevik attribute values, keyed by attribute id.
 */
public class PeldevikAttributes extends AbstractAttributes implements Mergeable {

    /**
     * Only the setters and merge write to this map, so every key is an id from 1 to 48 and its
     * value has the boxed type of the setter that owns that id. An object-typed setter given null
     * still adds the key, with a null value.
     */
    private final Map<Integer, Object> values = new HashMap<>();

    /**
     * Ids owned by another type throw IllegalArgumentException just like unknown ones; for example
     * getInt(3) fails because 3 belongs to the boolean pair. A listed id with no stored value
     * throws IllegalStateException, and the stored Integer is unboxed on return.
     */
    @Override
    public int getInt(int attribute) {
        switch (attribute) {
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 21:
            case 22:
            case 23:
            case 24:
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
            case 40: {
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

    /**
     * Autoboxes to Integer, the type getInt casts back to. This id list must stay identical to
     * getInt's, or a value could be stored that getInt rejects. A later call for the same id
     * replaces the earlier value.
     */
    @Override
    public void setInt(int attribute, int value) {
        switch (attribute) {
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 21:
            case 22:
            case 23:
            case 24:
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
                values.put(attribute, value);
                break;

            default:
                throw new IllegalArgumentException("Unexpected attribute: " + attribute);
        }
    }

    /**
     * Id 42 is the required duration. A key stored with a null value, as setDuration(42, null)
     * leaves it, fails the null check the same way an absent key does, even though
     * hasAttribute(42) then returns true.
     */
    @Override
    public Duration getDuration(int attribute) {
        switch (attribute) {
            case 42: {
                Object value = values.get(attribute);
                if (value == null) {
                    throw new IllegalStateException("Missing attribute: " + attribute);
                }
                return (Duration) value;
            }

            default:
                throw new IllegalArgumentException("Unexpected attribute: " + attribute);
        }
    }

    @Override
    public void setDuration(int attribute, Duration value) {
        switch (attribute) {
            case 42:
                values.put(attribute, value);
                break;

            default:
                throw new IllegalArgumentException("Unexpected attribute: " + attribute);
        }
    }

    /**
     * Ids 45 to 47 are the required strings. Text id 48 is handled by setText instead, because its
     * getter treats a missing value as null rather than as an error.
     */
    @Override
    public void setString(int attribute, String value) {
        switch (attribute) {
            case 45:
            case 46:
            case 47:
                values.put(attribute, value);
                break;

            default:
                throw new IllegalArgumentException("Unexpected attribute: " + attribute);
        }
    }

    @Override
    public String getString(int attribute) {
        switch (attribute) {
            case 45:
            case 46:
            case 47: {
                Object value = values.get(attribute);
                if (value == null) {
                    throw new IllegalStateException("Missing attribute: " + attribute);
                }
                return (String) value;
            }

            default:
                throw new IllegalArgumentException("Unexpected attribute: " + attribute);
        }
    }

    /**
     * Unlike getString, an id 48 that was never set returns null instead of throwing. A null
     * stored by setText(48, null) gives the same result, so here absence and an explicit null look
     * alike, but hasAttribute tells them apart.
     */
    @Override
    public String getText(int attribute) {
        switch (attribute) {
            case 48: {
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
            case 48:
                values.put(attribute, value);
                break;

            default:
                throw new IllegalArgumentException("Unexpected attribute: " + attribute);
        }
    }

    /**
     * This is the boxed counterpart of getInt for id 37 and returns null when nothing is stored.
     * getInt(37) itself throws IllegalArgumentException, because 37 is not in its list.
     */
    @Override
    public Integer getInteger(int attribute) {
        switch (attribute) {
            case 37: {
                Object value = values.get(attribute);
                if (value == null) {
                    return null;
                }
                return (Integer) value;
            }

            default:
                throw new IllegalArgumentException("Unexpected attribute: " + attribute);
        }
    }

    @Override
    public void setInteger(int attribute, Integer value) {
        switch (attribute) {
            case 37:
                values.put(attribute, value);
                break;

            default:
                throw new IllegalArgumentException("Unexpected attribute: " + attribute);
        }
    }

    /**
     * setLong boxes to Long, so this cast matches. Ids 13 to 20 and 44 are rejected by getInt even
     * when the value would fit in an int.
     */
    @Override
    public long getLong(int attribute) {
        switch (attribute) {
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 44: {
                Object value = values.get(attribute);
                if (value == null) {
                    throw new IllegalStateException("Missing attribute: " + attribute);
                }
                return (Long) value;
            }

            default:
                throw new IllegalArgumentException("Unexpected attribute: " + attribute);
        }
    }

    @Override
    public void setLong(int attribute, long value) {
        switch (attribute) {
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 44:
                values.put(attribute, value);
                break;

            default:
                throw new IllegalArgumentException("Unexpected attribute: " + attribute);
        }
    }

    @Override
    public boolean getBoolean(int attribute) {
        switch (attribute) {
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
     * Id 43 is the required Temperature. Id 29 is also a Temperature but is read through
     * getReadingValue, which allows it to be absent, and each of the two getters rejects the
     * other's id.
     */
    @Override
    public Temperature getReading(int attribute) {
        switch (attribute) {
            case 43: {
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
            case 43:
                values.put(attribute, value);
                break;

            default:
                throw new IllegalArgumentException("Unexpected attribute: " + attribute);
        }
    }

    @Override
    public Temperature getReadingValue(int attribute) {
        switch (attribute) {
            case 29: {
                Object value = values.get(attribute);
                if (value == null) {
                    return null;
                }
                return (Temperature) value;
            }

            default:
                throw new IllegalArgumentException("Unexpected attribute: " + attribute);
        }
    }

    @Override
    public void setReadingValue(int attribute, Temperature value) {
        switch (attribute) {
            case 29:
                values.put(attribute, value);
                break;

            default:
                throw new IllegalArgumentException("Unexpected attribute: " + attribute);
        }
    }

    /**
     * Id 41 is an optional Duration that comes back as null when unset, whereas id 42 is required
     * through getDuration. getTimeout(42) throws IllegalArgumentException.
     */
    @Override
    public Duration getTimeout(int attribute) {
        switch (attribute) {
            case 41: {
                Object value = values.get(attribute);
                if (value == null) {
                    return null;
                }
                return (Duration) value;
            }

            default:
                throw new IllegalArgumentException("Unexpected attribute: " + attribute);
        }
    }

    @Override
    public void setTimeout(int attribute, Duration value) {
        switch (attribute) {
            case 41:
                values.put(attribute, value);
                break;

            default:
                throw new IllegalArgumentException("Unexpected attribute: " + attribute);
        }
    }

    @Override
    public LocalTime getLocalTime(int attribute) {
        switch (attribute) {
            case 25:
            case 26: {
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
            case 25:
            case 26:
                values.put(attribute, value);
                break;

            default:
                throw new IllegalArgumentException("Unexpected attribute: " + attribute);
        }
    }

    /**
     * Returns the map's live key view, not a copy. It reflects later setter and merge calls, and
     * removing an element from it removes that attribute's value.
     */
    @Override
    public Set getKeys() {
        return values.keySet();
    }

    /**
     * True for any present key, including one stored with null, so it can report true where a
     * required getter still throws. It does not check the id against this record's lists, so an
     * unknown id simply gives false.
     */
    @Override
    public boolean hasAttribute(int attribute) {
        return values.containsKey(attribute);
    }

    @Override
    public String toString() {
        // Keys come out in HashMap order, not sorted by id. A record with nothing set prints
        // "Peldevik []". The cast is needed because the raw Set makes collect return Object.
        return (String) getKeys().stream()
                .map(new AttributeNameFormatter())
                .collect(Collectors.joining(",", "Peldevik [", "]"));
    }

    /**
     * Passes the concrete type to the visitor, so it reaches the Peldevik-specific overload.
     */
    @Override
    public void accept(RecordVisitor visitor) {
        visitor.visitPeldevik(this);
    }

    /**
     * Entries from other overwrite entries in this record with the same id, and ids found only in
     * this record stay. For example, {2=5, 3=true} merged with {2=7, 4=1} becomes {2=7, 3=true,
     * 4=1}. A null stored in other also overwrites. Any other Mergeable type throws
     * ClassCastException, and a null argument throws NullPointerException.
     */
    @Override
    public void merge(Mergeable other) {
        PeldevikAttributes peldevik = (PeldevikAttributes) other;
        values.putAll(peldevik.values);
    }

}
