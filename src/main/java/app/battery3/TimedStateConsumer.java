/*
 * Binds a SmartVoltmeterLevelResolver and a time value fixed at construction; each accepted
 * object, cast to the resolver's Uncertainty type, is handed with both to the static
 * setLostConnection.
 */
package app.battery3;


import java.util.function.Consumer;

public final class TimedStateConsumer implements Consumer {

    public final SmartVoltmeterLevelResolver resolver;

    /**
     * The same value goes into every accept call, rather than a time read when accept runs.
     */
    public final long time;

    public TimedStateConsumer(SmartVoltmeterLevelResolver smartVoltmeterLevelResolver, long time) {
        this.resolver = smartVoltmeterLevelResolver;
        this.time = time;
    }

    @Override
    public final void accept(Object obj) {
        SmartVoltmeterLevelResolver.setLostConnection(this.resolver, this.time, (SmartVoltmeterLevelResolver.Uncertainty) obj);
    }

    @Override
    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
