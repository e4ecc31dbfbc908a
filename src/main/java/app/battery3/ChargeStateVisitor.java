/*
 * Double-dispatch callback: each level holder's accept calls the method for its own concrete type.
 */
package app.battery3;

interface ChargeStateVisitor {
    void visitCurve(ChargeLevelTracker chargeLevelTracker);

    void visitNotifier(SmartVoltmeterLevelResolver smartVoltmeterLevelResolver);
}
