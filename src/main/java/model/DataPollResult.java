package model;

import lombok.EqualsAndHashCode;

/**
 * The server's id of a device: the value that the server gave when the device was registered,
 * and that every data request for the device names.
 */
@EqualsAndHashCode
public final class DataPollResult {

    private final int value;

    private DataPollResult(int value) {
        this.value = value;
    }

    public static DataPollResult of(int value) {
        return new DataPollResult(value);
    }

    /**
     * The stored form of an id, as written by {@link #getValue()}.
     */
    public static DataPollResult fromValue(int value) {
        return new DataPollResult(value);
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
