/*
 * Binds a SmartVoltmeterLevelResolver so that each accepted object, cast to its Uncertainty type,
 * is handed with the resolver to the static dropUncertaintyEntry.
 */
package app.battery3;


import java.util.function.Consumer;

public final class StateChangeConsumer implements Consumer {

    public final SmartVoltmeterLevelResolver resolver;

    public StateChangeConsumer(SmartVoltmeterLevelResolver smartVoltmeterLevelResolver) {
        this.resolver = smartVoltmeterLevelResolver;
    }

    @Override
    public final void accept(Object obj) {
        // Anything other than an Uncertainty throws ClassCastException here.
        SmartVoltmeterLevelResolver.dropUncertaintyEntry(this.resolver, (SmartVoltmeterLevelResolver.Uncertainty) obj);
    }

    @Override
    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
