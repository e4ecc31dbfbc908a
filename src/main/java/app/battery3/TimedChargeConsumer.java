/*
 * Binds a SmartVoltmeterLevelResolver and a time value fixed at construction; each accepted
 * object, cast to the resolver's Uncertainty type, is handed with both to the static
 * refreshUncertainty.
 */
package app.battery3;


import java.util.function.Consumer;

public final class TimedChargeConsumer implements Consumer {

    public final SmartVoltmeterLevelResolver resolver;

    /**
     * The same value goes into every accept call, rather than a time read when accept runs.
     */
    public final long time;

    public TimedChargeConsumer(SmartVoltmeterLevelResolver smartVoltmeterLevelResolver, long time) {
        this.resolver = smartVoltmeterLevelResolver;
        this.time = time;
    }

    @Override
    public final void accept(Object obj) {
        SmartVoltmeterLevelResolver.refreshUncertainty(this.resolver, this.time, (SmartVoltmeterLevelResolver.Uncertainty) obj);
    }

    @Override
    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
