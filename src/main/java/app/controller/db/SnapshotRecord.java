/*
 * Holds one snapshot's id, timestamp, start and end times and label as public fields.
 */
package app.controller.db;

public class SnapshotRecord {
    public long id;
    public long timestamp;
    public long startTime;
    public long endTime;
    public String label;
}
