/*
 * Common visitable type for battery-side and controller-side snapshots.
 */
package app.device.sync;

public interface StatusSnapshot {
    void accept(SnapshotVisitor aSnapshotVisitor);
}
