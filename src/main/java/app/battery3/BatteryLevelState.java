/*
 * Level holder that ChargeController feeds readings to and reads percents from; accepting a
 * ChargeStateVisitor dispatches on the concrete type.
 */
package app.battery3;

import java.util.function.Consumer;

interface BatteryLevelState extends Consumer<ChargeStateVisitor> {
    int getStepLevel();

    int getPercent();

    boolean isStable();

    void setStepLevel(int voltage);
}
