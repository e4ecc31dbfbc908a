/*
 * Switches a realtime controller between reset and prepare based on three signals: the scope
 * state's visibility, whether the power timer is running, and whether the session is open. Session
 * events, timer events and changes in the scope's visibility all lead to updatePowerState; stop
 * removes the same listener instances and disposes the subscription.
 */
package com.gallarex.btbattery.services;

import com.gallarex.btbattery.services.realtime_data.DeviceCallbacks;

import app.device.attributes.Session;
import app.device.attributes.Timer;
import component.Component;
import io.reactivex.disposables.CompositeDisposable;
import app.reflect.Bindings;
import app.reflect.DeviceState;
import app.reflect.MutableDeviceState;

public class PowerStateService
        implements Component {
    private final MutableDeviceState scope;
    private final Session eventBus;
    private final Timer powerMonitor;
    private final DeviceCallbacks realtimeController;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Both listeners are method references held in fields, so stop removes the exact instances
     * that start added.
     */
    private final Session.SessionListener scopeListener = this::updatePowerState;
    private final Timer.TimerListener stateListener = this::updatePowerState;

    public PowerStateService(MutableDeviceState scope, Session eventBus, Timer powerMonitor, DeviceCallbacks realtimeController) {
        this.scope = scope;
        this.eventBus = eventBus;
        this.powerMonitor = powerMonitor;
        this.realtimeController = realtimeController;
    }

    private void onStateChanged(Object it) {
        updatePowerState();
    }

    /**
     * Reset needs all three conditions. Otherwise prepare runs only while the scope reports a next
     * deadline, after which the scope's listener is set to null; with no deadline, nothing
     * happens.
     */
    private void updatePowerState() {
        if (scope.isVisible() && this.powerMonitor.isRunning2() && this.eventBus.isOpen()) {
            this.realtimeController.onReset();
        } else if (scope.getNextDeadline().isPresent()) {
            this.realtimeController.onPrepare();
            scope.setListener(null);
        }
    }

    @Override
    public void start() {
        this.eventBus.addSessionListener(this.scopeListener);
        this.powerMonitor.addListener(this.stateListener);
        disposables.add(scope.getSubject()
                .map(Bindings.bind(scope, DeviceState::isVisible))
                .subscribe(this::onStateChanged));
    }

    @Override
    public void stop() {
        this.eventBus.removeSessionListener(this.scopeListener);
        this.powerMonitor.removeListener(this.stateListener);
        disposables.clear();
    }
}
