/*
 * Turns voltage readings into a charge state and a charge percent. Each updateLevel feeds the same
 * value to a ChargeStateDetector, which tracks the state, and to the current BatteryLevelState,
 * which yields the percent. That holder is a ChargeLevelTracker normally and a
 * SmartVoltmeterLevelResolver while smart mode (setCharging(true)) is on. Switching mode discards
 * the old holder and builds a fresh one, while updateConfig keeps the holder and pushes the new
 * curve, configuration and delays into it through a ChargeStateVisitor. Curve type 3 selects the
 * ALTERNATE resolver configuration and its own table of delay factors.
 */
package app.battery3;

import java.time.Clock;

import java.util.concurrent.TimeUnit;

import app.voltmeter3.BatteryState;

final class ChargeController {

    /**
     * First delay handed to the resolver; the second is this value scaled by delayFor.
     */
    private static final long BASE_DELAY_MS = TimeUnit.MINUTES.toMillis(15);

    private BatteryLevelState levelState;

    private final Clock clock;

    private final ChargeStateDetector detector;

    /**
     * Key for ChargeCurve.forType; only 0 to 3 are accepted there, and any other value throws
     * IllegalStateException.
     */
    private int curveType;

    /**
     * Selects a factor in delayFor; only 0 to 3 pass, and that check runs only when a resolver is
     * built or reconfigured.
     */
    private int delayMode;

    private boolean smartMode;

    ChargeController(Clock clock, int curveType, int delayMode) {
        this.clock = clock;
        this.curveType = curveType;
        this.delayMode = delayMode;
        this.detector = new ChargeStateDetector(clock, ChargeCurve.forType(this.curveType));
        this.smartMode = false;
        // Runs after smartMode is set, so the first holder is always a ChargeLevelTracker.
        recreateLevelState();
    }

    private void recreateLevelState() {
        // The previous holder is dropped, so the new one has not seen any earlier reading until
        // the next updateLevel.
        this.levelState = this.smartMode ? createResolver() : createTracker();
    }

    private BatteryLevelState createTracker() {
        return new ChargeLevelTracker(ChargeCurve.forType(this.curveType));
    }

    private SmartVoltmeterLevelResolver createResolver() {
        ChargeCurve forType = ChargeCurve.forType(this.curveType);
        SmartVoltmeterLevelResolver.Configuration configuration = this.curveType == 3 ? SmartVoltmeterLevelResolver.Configuration.ALTERNATE : SmartVoltmeterLevelResolver.Configuration.DEFAULT;
        SmartVoltmeterLevelResolver smartVoltmeterLevelResolver = new SmartVoltmeterLevelResolver(this.clock, forType, configuration);
        long delay = BASE_DELAY_MS;
        // With mode 1 on a curve other than 3, both delays are 900000 ms; with mode 0 on curve 3,
        // the second is 0.25 × 900000 = 225000 ms.
        smartVoltmeterLevelResolver.setDelays(delay, delayFor(delay));
        return smartVoltmeterLevelResolver;
    }

    // Scales the given delay by a factor chosen from the curve type and delay mode
    private long delayFor(long delay) {
        float factor;
        // Curve 3: mode 0 gives 0.25, modes 1 and 2 give one third, mode 3 gives 0.4. Other
        // curves: modes 0 to 3 give 2/3, 1, 1.5 and 2.
        if (this.curveType == 3) {
            int mode = this.delayMode;
            if (mode == 0) {
                factor = 0.25f;
            } else if (mode != 1 && mode != 2) {
                if (mode == 3) {
                    factor = 0.4f;
                } else {
                    throw new IllegalStateException("Unexpected value: " + this.delayMode);
                }
            } else {
                factor = 0.33333334f;
            }
        } else {
            int mode = this.delayMode;
            if (mode == 0) {
                factor = 0.6666667f;
            } else if (mode == 1) {
                factor = 1.0f;
            } else if (mode == 2) {
                factor = 1.5f;
            } else if (mode == 3) {
                factor = 2.0f;
            } else {
                throw new IllegalStateException("Unexpected value: " + this.delayMode);
            }
        }
        // The float product is truncated toward zero; one third of 900000 ms gives 300000 ms.
        return (long) (factor * delay);
    }

    public void updateLevel(int voltage) {
        // Both consumers get the same raw value; the detector also stamps it with the clock's
        // current time.
        this.detector.addSample(voltage);
        this.levelState.setStepLevel(voltage);
    }

    public BatteryState getChargeState() {
        return this.detector.getState();
    }

    public int getPercent() {
        return this.levelState.getPercent();
    }

    public int getStepLevel() {
        return this.levelState.getStepLevel();
    }

    /**
     * Reports the smart-mode flag set by setCharging, not the detector's Charging state.
     */
    public boolean isCharging() {
        return this.smartMode;
    }

    /**
     * In smart mode this is the resolver's isStable; otherwise any detector state other than
     * StandBy counts as active.
     */
    public boolean isActive() {
        if (this.smartMode) {
            return this.levelState.isStable();
        }
        return getChargeState() != BatteryState.StandBy;
    }

    public boolean updateConfig(int curveType, int delayMode) {
        // When both values match, nothing changes and the result is false; otherwise the result is
        // true after the update.
        if (this.curveType == curveType && this.delayMode == delayMode) {
            return false;
        }
        this.curveType = curveType;
        this.delayMode = delayMode;
        // One curve object is shared by the detector and the current level holder.
        final ChargeCurve forType = ChargeCurve.forType(curveType);
        this.detector.setCurve(forType);
        // Reaches whichever holder is current: a tracker only swaps its curve, while a resolver
        // also gets its configuration and delays recomputed from the fields just set.
        this.levelState.accept(new ChargeStateVisitor() {
            @Override
            public void visitCurve(ChargeLevelTracker chargeLevelTracker) {
                chargeLevelTracker.setCurve(forType);
            }

            @Override
            public void visitNotifier(SmartVoltmeterLevelResolver smartVoltmeterLevelResolver) {
                smartVoltmeterLevelResolver.setProfile(forType);
                smartVoltmeterLevelResolver.setConfiguration(ChargeController.this.curveType == 3 ? SmartVoltmeterLevelResolver.Configuration.ALTERNATE : SmartVoltmeterLevelResolver.Configuration.DEFAULT);
                smartVoltmeterLevelResolver.setDelays(BASE_DELAY_MS, ChargeController.this.delayFor(BASE_DELAY_MS));
            }
        });
        return true;
    }

    public void setCharging(boolean smartMode) {
        // Unchanged flags do nothing, so repeated calls keep the current holder and what it has
        // seen.
        if (this.smartMode != smartMode) {
            this.smartMode = smartMode;
            recreateLevelState();
        }
    }

    public void reset() {
        // Only a resolver reacts, through update(); a tracker is left as it is.
        this.levelState.accept(new ChargeStateVisitor() {
            @Override
            public void visitCurve(ChargeLevelTracker chargeLevelTracker) {
            }

            @Override
            public void visitNotifier(SmartVoltmeterLevelResolver smartVoltmeterLevelResolver) {
                smartVoltmeterLevelResolver.update();
            }
        });
    }
}
