/*
 * Adapts ComponentBootstrapper.addComponent to a Consumer so a raw plugin list can be fed in with
 * forEach; each element must be a Component, or the cast throws.
 */
package com.gallarex.btbattery;


import java.util.function.Consumer;

import component.Component;

public final class ComponentRegistrationConsumer implements Consumer {
    public final ComponentBootstrapper manager;

    public ComponentRegistrationConsumer(ComponentBootstrapper manager) {
        this.manager = manager;
    }

    @Override
    public final void accept(Object obj) {
        manager.addComponent((Component) obj);
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
