/*
 * Reacts to Zalrevel PIR timestamp events by briefly waking the screen when the reporting PIR is
 * in the current scope and passes WakeCheckFunction. Events reach MovementListener through send or
 * sendAll, which call TimedEvent.apply with the listener so that onEvent runs. start subscribes to
 * scopeSource, setting scope on subscription and again on each emission, and then hands the
 * listener to pirSource for the ZalrevelPir category. stop clears the subscription and the scope.
 */
package app.pir;

import android.os.PowerManager;

import app.ble.event.BleEventAdapter;

import app.connection.SessionRegistry;

import app.zalrevel.ZalrevelListener;
import app.zalrevel.TimestampEvent;

import app.profile.WorkspaceProfileId;

import app.reflect.Bindings;
import app.reflect.DeviceState;

import component.Component;

import device.DeviceCategory;
import device.HostedDevice;

import devices.model.DeviceRegistry;
import devices.model.DeviceStore;
import devices.model.FilteredDeviceStore;

import java.util.Optional;

import app.protocol2.ComponentLookup;
import app.protocol2.EventSink;
import app.protocol2.TimedEvent;
import com.google.common.base.Preconditions;
import io.reactivex.disposables.CompositeDisposable;
import org.reactivestreams.Subscription;
import timber.log.Timber;

/**
 * Wakes the screen when an in-scope Zalrevel PIR reports movement. scope is rebuilt from the primary
 * workspace profile, or covers all PIRs when no primary profile is set.
 */
public final class PirMovementMonitor implements Component {
    /**
     * Read on each movement event; null before start and after stop.
     */
    private DeviceRegistry scope;
    private final SessionRegistry pirSource;
    private final DeviceStore allPirs;
    private final DeviceState scopeSource;
    private final PowerManager powerManager;
    private final CompositeDisposable subscriptions;
    private final MovementListener movementListener;

    /**
     * Receives events both as an EventSink and as a ZalrevelListener, and answers component
     * lookups through eventBus.
     */
    private final class MovementListener extends BleEventAdapter implements EventSink, ZalrevelListener {
        private final ComponentLookup eventBus;

        /**
         * Maps the event origin to its session; checkArgument throws IllegalArgumentException if
         * that session is not a ZalrevelPir, so onEvent acts only on PIRs.
         */
        private HostedDevice resolvePir(TimedEvent timedEvent) {
            HostedDevice session = pirSource.getSession(timedEvent.getOrigin());
            Preconditions.checkArgument(session.getCategory() == DeviceCategory.ZalrevelPir);
            return session;
        }

        private MovementListener() {
            // Lookup built over this listener and the ZalrevelListener type; find delegates to it.
            this.eventBus = ComponentLookup.of(this, ZalrevelListener.class);
        }

        @Override
        public Optional find(Class cls) {
            return this.eventBus.find(cls);
        }

        @Override
        public void send(TimedEvent timedEvent) {
            timedEvent.apply(this);
        }

        @Override
        public void sendAll(TimedEvent... timedEventArr) {
            // Events are applied in array order; an empty array does nothing.
            for (TimedEvent apply : timedEventArr) {
                apply.apply(this);
            }
        }

        @Override
        public void onEvent(TimestampEvent timestampEvent) {
            // Events whose origin source is 2 are ignored entirely, without a log line.
            if (timestampEvent.getOrigin().getSource() != 2) {
                Timber.tag("pir_movement").v("[%s] Movement is detected", timestampEvent.getOrigin());
                // A PIR missing from scope maps to FALSE, so only in-scope PIRs for which
                // WakeCheckFunction yields true wake the screen.
                if (((Boolean) scope.findDevice(resolvePir(timestampEvent).getLogicalId()).map(new WakeCheckFunction()).orElse(Boolean.FALSE)).booleanValue()) {
                    Timber.tag("pir_movement").v("[%s] Turning screen on...", timestampEvent.getOrigin());
                    wakeScreen();
                }
            }
        }
    }

    private void onScopeChanged(Subscription subscription) {
        updateScope();
    }

    /**
     * The emitted value is not used; each emission just recomputes scope.
     */
    private void onScopeEvent(Object obj) {
        refreshScope();
    }

    // Briefly turns the screen on with a short-lived wake lock
    private void wakeScreen() {
        // acquire(50) sets a 50 ms timeout, and the lock is released straight after acquiring, so
        // it is not held beyond that.
        PowerManager.WakeLock newWakeLock = powerManager.newWakeLock(805306394, "sb-mc:movement");
        newWakeLock.acquire(50);
        newWakeLock.release();
    }

    /**
     * Builds a new filtered view on each call; nothing from the previous scope is carried over.
     */
    private void updateScope() {
        Optional findPrimary = scopeSource.findPrimary();
        if (findPrimary.isPresent()) {
            Timber.tag("pir_movement").v("Changing to scope: %s", findPrimary.get());
            scope = new FilteredDeviceStore((WorkspaceProfileId) findPrimary.get(), allPirs);
            return;
        }
        Timber.tag("pir_movement").v("Changing to no scope");
        scope = allPirs;
    }

    private void refreshScope() {
        updateScope();
    }

    public PirMovementMonitor(SessionRegistry pirSource, DeviceStore allPirs, DeviceState scopeSource, PowerManager powerManager) {
        this.pirSource = pirSource;
        this.allPirs = allPirs;
        this.scopeSource = scopeSource;
        this.powerManager = powerManager;
        this.subscriptions = new CompositeDisposable();
        this.movementListener = new MovementListener();
    }

    @Override
    public void start() {
        // The subscription comes before the listener is handed to pirSource, so doOnSubscribe sets
        // scope before any movement event is checked against it.
        this.subscriptions.add(scopeSource.getSubject().map(Bindings.bind(scopeSource, store -> ((DeviceState) store).findPrimary()))
                .doOnSubscribe(subscription -> onScopeChanged((Subscription) subscription))
                .subscribe(obj -> onScopeEvent(obj)));
        this.pirSource.notifyUpdated(DeviceCategory.ZalrevelPir, this.movementListener);
    }

    @Override
    public void stop() {
        pirSource.notifyCreated(DeviceCategory.ZalrevelPir, movementListener);
        subscriptions.clear();
        this.scope = null;
    }
}
