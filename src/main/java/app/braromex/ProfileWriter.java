/*
 * Saves per-controller wattage readings with timestamps and loads those since a given time into a
 * caller-supplied list.
 */
package app.braromex;

import java.util.List;

public interface ProfileWriter {
    void saveRecord(String controllerId, long timestampMillis, int watts);

    List loadRecords(String controllerId, List targetList, long sinceTimestamp);
}
