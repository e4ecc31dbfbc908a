/*
 * Mutable controller reading that adds levels, a ChargeStage, a temperature and a failure list to
 * the shared device fields. resolve hands it to a StatusResolver, which wraps it in a
 * SignalControllerInfo, and accept sends it to visitSignal. Both methods reject a null argument.
 */
package app.device.sync;

import app.braromex.ChargeStage;
import app.reflect.Temperature;
import com.google.common.collect.Lists;

import java.util.List;

final class SignalState extends DeviceState {
    private int currentLevel;
    /**
     * Field initializers supply the defaults, so the empty constructor needs no body: NoCharge
     * here, and ABSOLUTE_ZERO and a new empty list below.
     */
    private ChargeStage chargingState = ChargeStage.NoCharge;

    private Temperature temperature = Temperature.ABSOLUTE_ZERO;
    /**
     * Never null, because the setter rejects null. The setter stores the given list itself, so the
     * caller and this state share it.
     */
    private List failures = Lists.newArrayList();
    private int minLevel;
    private int maxLevel;

    SignalState() {
    }

    @Override // app.device.sync.DeviceState
    public void accept(StateVisitor aVisitor) {
        if (aVisitor == null) {
            throw new NullPointerException("aVisitor is marked non-null but is null");
        }
        // Double dispatch to the signal-specific visitor method.
        aVisitor.visitSignal(this);
    }

    @Override // app.device.sync.DeviceState
    public void resolve(StatusResolver aResolver) {
        if (aResolver == null) {
            throw new NullPointerException("aResolver is marked non-null but is null");
        }
        // The resolver's onSignalState runs with this exact instance.
        aResolver.onSignalState(this);
    }

    public int getCurrentLevel() {
        return this.currentLevel;
    }

    public int getMinLevel() {
        return this.minLevel;
    }

    public ChargeStage getChargingState() {
        return this.chargingState;
    }

    public Temperature getTemperature() {
        return this.temperature;
    }

    public List getFailures() {
        return this.failures;
    }

    public int getMaxLevel() {
        return this.maxLevel;
    }

    public void setCurrentLevel(int aCurrentLevel) {
        this.currentLevel = aCurrentLevel;
    }

    public void setMinLevel(int aMinLevel) {
        this.minLevel = aMinLevel;
    }

    public void setChargingState(ChargeStage aChargingState) {
        if (aChargingState == null) {
            throw new NullPointerException("chargingState is marked non-null but is null");
        }
        this.chargingState = aChargingState;
    }

    public void setTemperature(Temperature aControllerTemperature) {
        if (aControllerTemperature == null) {
            throw new NullPointerException("controllerTemperature is marked non-null but is null");
        }
        this.temperature = aControllerTemperature;
    }

    public void setFailures(List aFailures) {
        if (aFailures == null) {
            throw new NullPointerException("failures is marked non-null but is null");
        }
        this.failures = aFailures;
    }

    public void setMaxLevel(int aMaxLevel) {
        this.maxLevel = aMaxLevel;
    }
}
