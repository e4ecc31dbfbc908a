/*
 * Level holder that turns the latest reading straight into a percent with ChargeCurve.levelFor. It
 * recomputes on every new reading and on every curve change, so the percent always matches the
 * stored voltage and curve. It answers visitors through visitCurve and is never stable.
 */
package app.battery3;


import java.util.function.Consumer;

final class ChargeLevelTracker implements BatteryLevelState {

    /**
     * Last raw reading, returned as the step level; 0 before any reading.
     */
    private int voltage;

    private int percent;

    private ChargeCurve curve;

    ChargeLevelTracker(ChargeCurve chargeCurve) {
        this.curve = chargeCurve;
    }

    private void recalculate() {
        this.percent = this.curve.levelFor(this.voltage);
    }

    public void visit(ChargeStateVisitor chargeStateVisitor) {
        chargeStateVisitor.visitCurve(this);
    }

    @Override
    public void accept(ChargeStateVisitor chargeStateVisitor) {
        visit(chargeStateVisitor);
    }

    @Override
    public Consumer andThen(Consumer consumer) {
        return BatteryLevelState.super.andThen(consumer);
    }

    public void setCurve(ChargeCurve chargeCurve) {
        this.curve = chargeCurve;
        recalculate();
    }

    @Override
    public int getStepLevel() {
        return this.voltage;
    }

    @Override
    public int getPercent() {
        return this.percent;
    }

    @Override
    public boolean isStable() {
        return false;
    }

    @Override
    public void setStepLevel(int voltage) {
        this.voltage = voltage;
        recalculate();
    }
}
