/*
 * Writes typed values into numbered slots, each tagged with a timestamp, and commit closes a
 * batch. In this document the controllers write during event visits and schedule loading, then
 * call commit from their flush with the current time.
 */
package app.device2;

import app.hub.HubRemoteId;

import app.reflect.SignalStrength;
import app.reflect.Temperature;

import java.time.Duration;
import java.time.LocalTime;

public interface ValueWriter {

    void writeLongValue(int index, long timestamp, long value);

    void writeState(int index, long timestamp, Temperature value);

    void writeBoolean(int index, long timestamp, boolean value);

    void writeDuration(int index, long timestamp, Duration value);

    void writeString(int index, long timestamp, String value);

    void writeInt(int index, long timestamp, int value);

    void writeTime(int index, long timestamp, LocalTime value);

    void writeMode(int index, long timestamp, Temperature value);

    void writeModes(int index, long timestamp, Temperature[] values);

    void writeKind(int index, long timestamp, SignalStrength value);

    void writeIntArray(int index, long timestamp, int[] values);

    /**
     * The controllers here pass the current wall-clock millis and the next deadline, or null when
     * none is present.
     */
    void commit(long timestamp, HubRemoteId hubId);

    void writeBoxedInt(int index, long timestamp, Integer value);

    void writeElapsed(int index, long timestamp, Duration value);
}
