/*
 * Gates the reset on feature flags and visibility, returning TRUE when it ran and FALSE when it
 * was refused. Pinning covers every entry in the controller, while the scan restart needs the
 * battery state to be visible and the registry to contain HubScanLifecycle.
 */
package com.gallarex.btbattery.services;

import component.ComponentRegistry;
import component.FeatureFlags;
import app.connection.ListenerRegistry;
import device.PhysicalDevice;
import app.bluetooth.hubs.HubScanLifecycle;
import app.reflect.DeviceState;

import tasks.AbstractTask;

/**
 * Pins every registered device and, when the battery state is visible,
 * restarts the hub scan lifecycle.
 */
public final class ScopeResetTask extends AbstractTask {

    private final ListenerRegistry controller;
    private final DeviceState batteryState;
    private final ComponentRegistry serviceRegistry;
    private final FeatureFlags flags;

    public ScopeResetTask(ListenerRegistry controller,
                          DeviceState batteryState,
                          ComponentRegistry serviceRegistry,
                          FeatureFlags flags) {
        this.controller = controller;
        this.batteryState = batteryState;
        this.serviceRegistry = serviceRegistry;
        this.flags = flags;
    }

    /**
     * Disabled flags always refuse. Otherwise the reset runs when the state is hidden or when no
     * request is flagged, so a visible state with a request refuses it.
     */
    private boolean isResetAllowed() {
        if (flags.isDisabled()) {
            return false;
        }
        return !batteryState.isVisible()
                || !flags.isDisabled() && !flags.isRequested();
    }

    public Boolean execute(final Object input) {
        if (!isResetAllowed()) {
            return Boolean.FALSE;
        }
        for (final PhysicalDevice device : controller.getEntries()) {
            controller.setPinned(device, true);
        }
        if (batteryState.isVisible() && serviceRegistry.contains(HubScanLifecycle.class)) {
            // Stopping comes before startIfAbsent so the lifecycle is restarted rather than left
            // running.
            serviceRegistry.stop(HubScanLifecycle.class);
            serviceRegistry.startIfAbsent(HubScanLifecycle.class);
        }
        return Boolean.TRUE;
    }

    /**
     * execute ignores its argument, so any value works here.
     */
    public boolean runNow() {
        return execute("dummy");
    }
}
