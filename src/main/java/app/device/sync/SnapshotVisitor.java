/*
 * Callback pair that lets code act on a snapshot by its kind without casts.
 */
package app.device.sync;

public interface SnapshotVisitor {
    void visitBattery(ControllerInfoError controllerInfoError);

    void visitController(ControllerInfo controllerInfo);
}
