/*
 * Adapts MultiplexerPollingService.handleDevice to a raw Consumer, casting each accepted value to
 * PhysicalDevice, so any other type fails with ClassCastException.
 */
package com.gallarex.btbattery.services;

import device.PhysicalDevice;


import java.util.function.Consumer;

public final class ServiceUpdateConsumer implements Consumer {
    public final MultiplexerPollingService service;

    public ServiceUpdateConsumer(MultiplexerPollingService service) {
        this.service = service;
    }

    @Override
    public final void accept(Object obj) {
        MultiplexerPollingService.handleDevice(service, (PhysicalDevice) obj);
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
