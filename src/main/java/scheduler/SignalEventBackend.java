/*
 * Replays a fixed script of battery events for devices whose address is one of two scripted ids.
 * After setAutoReconnect, a fixed-delay task fires one second later and every three seconds after
 * that. Each tick posts a step to the executor that, while a listener is set, runs the next
 * handler in that id's list. Handlers are small lambdas that read the backend's callback and send
 * one event or connection change, and handlerIndex records how far each address's script has run.
 * Addresses without a script get only the onConnected call that setAutoReconnect makes
 * synchronously.
 */
package scheduler;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import app.reflect.SignalStrength;
import app.reflect.Temperature;

import device.PhysicalDevice;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import valbevex.BatteryReader;

import app.protocol2.DataEntry;
import app.protocol2.EventSink;

import app.ble.event.CapacityEvent;
import app.ble.event.CurrentEvent;
import app.ble.event.ReportEvent;
import app.ble.event.SignalEvent;
import app.ble.event.StateOfChargeEvent;

import app.bluetooth.SessionCallbacks;

import io.reactivex.Completable;

public final class SignalEventBackend implements BatteryReader {

    static final List signalIds = ImmutableList.of(
            "1dedef50-fcc2-11e9-8f0b-362b9e155667",
            "1dedf5e0-fcc2-11e9-8f0b-362b9e155667",
            "1dee0404-fcc2-11e9-8f0b-362b9e155667"
            );

    //scripted handler sequence per id; one handler runs per poll tick
    private static final Map handlersById = ImmutableMap.of(
            signalIds.get(0),
            ImmutableList.of(
                    signalHandler(SignalStrength.StrongSignal),
                    stateOfChargeHandler(20),
                    currentHandler(10000),
                    reportHandler(Temperature.fromCelsius(42.2f)),
                    milliampHoursHandler(100000),
                    capacityHandler(70000),
                    disconnectedHandler(),
                    noopHandler(),
                    noopHandler(),
                    noopHandler(),
                    noopHandler(),
                    noopHandler(),
                    noopHandler(),
                    noopHandler(),
                    noopHandler(),
                    noopHandler(),
                    noopHandler(),
                    noopHandler(),
                    noopHandler(),
                    noopHandler(),
                    noopHandler(),
                    noopHandler(),
                    noopHandler(),
                    noopHandler(),
                    noopHandler(),
                    noopHandler(),
                    noopHandler(),
                    connectedHandler(),
                    signalHandler(SignalStrength.StrongSignal),
                    capacityHandler(70000),
                    capacityHandler(70000),
                    capacityHandler(70000),
                    capacityHandler(70000),
                    capacityHandler(70000),
                    capacityHandler(70000),
                    noopHandler(),
                    noopHandler()
            ),
            signalIds.get(1),
            ImmutableList.of(
                    signalHandler(SignalStrength.WeakSignal),
                    stateOfChargeHandler(20),
                    currentHandler(10000),
                    reportHandler(Temperature.fromCelsius(36.6f)),
                    milliampHoursHandler(100000),
                    capacityHandler(70000),
                    signalHandler(SignalStrength.LowSignal),
                    capacityHandler(70000),
                    capacityHandler(71000),
                    capacityHandler(72000),
                    capacityHandler(73000),
                    capacityHandler(74000),
                    capacityHandler(75000),
                    capacityHandler(76000),
                    capacityHandler(77000),
                    capacityHandler(78000),
                    capacityHandler(79000),
                    capacityHandler(80000),
                    capacityHandler(81000),
                    capacityHandler(82000),
                    capacityHandler(83000),
                    capacityHandler(84000),
                    capacityHandler(85000),
                    capacityHandler(86000),
                    capacityHandler(87000),
                    capacityHandler(88000),
                    capacityHandler(89000),
                    signalHandler(SignalStrength.WeakSignal),
                    noopHandler(),
                    noopHandler(),
                    noopHandler(),
                    noopHandler(),
                    noopHandler(),
                    noopHandler(),
                    noopHandler(),
                    noopHandler(),
                    noopHandler()
            )
    );

    private final Executor executor;
    private final ScheduledExecutorService scheduler;
    private final String sourceId;
    private final PhysicalDevice request;
    /**
     * Next script position keyed by device address; since request never changes, it holds at most
     * one entry. stop does not reset it, so a restarted backend resumes where it left off, or
     * stays finished.
     */
    private final Map handlerIndex;
    /**
     * Read by every handler at send time and by dispatchIfListening before each step; while it is
     * null, ticks advance nothing.
     */
    private SessionCallbacks callback;
    private ScheduledFuture pollTask;

    public SignalEventBackend(String sourceId, PhysicalDevice request, Executor executor) {
        this.sourceId = sourceId;
        this.request = request;
        this.executor = executor;
        scheduler = Executors.newScheduledThreadPool(0);
        handlerIndex = Maps.newHashMap();
    }


    //SignalHandler interface
    private interface SignalHandler {
        /**
         * Handlers receive the backend and device as arguments instead of capturing them, so the
         * static script map can be shared by every instance.
         */
        void handle(SignalEventBackend signalEventProvider, PhysicalDevice controller);
    }

    //Static factory methods for handling different current/signal types

    private static SignalHandler currentHandler(int milliAmps) {
        // Each factory below binds its argument into a lambda that delegates to the matching
        // static emit or notify method. The bound value is fixed once, when the static map is
        // built.
        return (backend, device) -> {
            emitCurrent(milliAmps, backend, device);
        };
    }

    private static SignalHandler connectedHandler() {
        return (backend, device) -> {
            notifyConnected(backend, device);
        };
    }

    private static SignalHandler disconnectedHandler() {
        return (backend, device) -> {
            notifyDisconnected(backend, device);
        };
    }

    private static SignalHandler milliampHoursHandler(int milliAmpHours) {
        return (backend, device) -> {
            emitMilliampHours(milliAmpHours, backend, device);
        };
    }

    private static SignalHandler noopHandler() {
        return (backend, device) -> {
            doNothing(backend, device);
        };
    }

    private static SignalHandler capacityHandler(int capacityMilliAmps) {
        return (backend, device) -> {
            emitCapacity(capacityMilliAmps, backend, device);
        };
    }

    private static SignalHandler signalHandler(SignalStrength strongSignal) {
        return (backend, device) -> {
            emitSignal(strongSignal, backend, device);
        };
    }

    private static SignalHandler stateOfChargeHandler(int chargeLevel) {
        return (backend, device) -> {
            emitStateOfCharge(chargeLevel, backend, device);
        };
    }

    private static SignalHandler reportHandler(Temperature temperatureCelsius) {
        return (backend, device) -> {
            emitReport(temperatureCelsius, backend, device);
        };
    }

    /* Private methods */

    private void dispatchNextHandler() {
        // The script is looked up by address on every tick; an address with no script makes each
        // tick do nothing.
        List serviceSignalHandlers = (List)handlersById.get(request.deviceAddress());

        if (serviceSignalHandlers != null) {
            Integer storedIndex = (Integer)handlerIndex.get(request.deviceAddress());

            // A missing entry means the script has not run yet, so it starts at position 0.
            Integer index = storedIndex != null ? storedIndex : 0;
            // Past the end, ticks keep firing but run nothing. The index is never wrapped, so each
            // script plays once per backend.
            if (index < serviceSignalHandlers.size()) {
                SignalHandler lst = (SignalHandler)serviceSignalHandlers.get(index);
                // The handler runs before the new index is stored, so if it throws, the same step
                // is tried again on the next tick.
                lst.handle(this, request);

                // For the first id, positions 0 to 5 send signal, charge, current, report and two
                // capacity events on the first six ticks. Position 6, the disconnect, runs on the
                // seventh tick, about 1 + 6 × 3 = 19 s after setAutoReconnect if a listener was
                // set throughout.
                index += 1;
                handlerIndex.put(request.deviceAddress(), index);
            }
        }
    }

    // called inside SignalHandler lambdas
    private static void emitCurrent(int milliAmps, SignalEventBackend signalEventProvider, PhysicalDevice controller) {
        // Handlers reach the callback through the backend argument and read it once, so a stop
        // that clears it between steps makes later steps send nothing. Here the listener is used
        // only as an EventSink.
        EventSink sink = signalEventProvider.callback;
        if (sink != null) {
            sink.send(
                new CurrentEvent(DataEntry.PhysEntry.fromPhys(controller),
                    signalEventProvider.currentTime(),
                    milliAmps)
            );
        }
    }

    private static void notifyConnected(SignalEventBackend signalEventProvider, PhysicalDevice controller) {
        SessionCallbacks listener = signalEventProvider.callback;
        if (listener != null) {
            listener.onConnected(signalEventProvider);
        }
    }

    /**
     * Reports this backend as disconnected while its poll keeps running, so later steps of the
     * script still send events to the same listener.
     */
    private static void notifyDisconnected(SignalEventBackend signalEventProvider, PhysicalDevice controller) {
        SessionCallbacks listener = signalEventProvider.callback;
        if (listener != null) {
            listener.onDisconnected(signalEventProvider);
        }
    }

    private static void emitMilliampHours(int milliAmpHours, SignalEventBackend signalEventProvider, PhysicalDevice controller) {
        EventSink sink = signalEventProvider.callback;
        if (sink != null) {

            // The trailing 2 sets these events apart from emitCapacity's, which send 1 with
            // otherwise the same fields.
            sink.send(
                    new CapacityEvent(
                            DataEntry.PhysEntry.fromPhys(controller),
                            signalEventProvider.currentTime(),
                            milliAmpHours,
                            2
                    )
            );
        }
    }

    /**
     * Keeps the handler shape uniform, so a pause in the script is just another list entry that
     * uses up one tick.
     */
    private static void doNothing(SignalEventBackend signalEventProvider, PhysicalDevice controller) { }

    private static void emitCapacity(int capacityMilliAmps, SignalEventBackend signalEventProvider, PhysicalDevice controller) {
        EventSink sink = signalEventProvider.callback;
        if (sink != null) {

            sink.send(
                    new CapacityEvent(
                            DataEntry.PhysEntry.fromPhys(controller),
                            signalEventProvider.currentTime(),
                            capacityMilliAmps,
                            1
                            )
            );
        }
    }

    private static void emitSignal(SignalStrength signalStrength, SignalEventBackend signalEventProvider, PhysicalDevice controller) {
        EventSink sink = signalEventProvider.callback;
        if (sink != null) {
            sink.send(
                    new SignalEvent(DataEntry.PhysEntry.fromPhys(controller), signalEventProvider.currentTime(), signalStrength)
            );
        }
    }

    private static void emitStateOfCharge(int stateOfCharge, SignalEventBackend signalEventProvider, PhysicalDevice controller) {
        EventSink sink = signalEventProvider.callback;
        if (sink != null) {
            sink.send(
                new StateOfChargeEvent(DataEntry.PhysEntry.fromPhys(controller), signalEventProvider.currentTime(), stateOfCharge)
            );
        }
    }

    private static void emitReport(Temperature temperature, SignalEventBackend signalEventProvider, PhysicalDevice controller) {
        EventSink sink = signalEventProvider.callback;
        if (sink != null) {
            sink.send(
                new ReportEvent(DataEntry.PhysEntry.fromPhys(controller), signalEventProvider.currentTime(), temperature)
            );
        }
    }

    private void dispatchIfListening() {
        // Ticks with no listener leave the index untouched, so the script waits instead of
        // skipping steps while nobody listens.
        if (callback != null) {
            dispatchNextHandler();
        }
    }

    private void startPolling() {
        // The scheduler thread only posts here; the script step, and every event it sends, runs on
        // the supplied executor.
        executor.execute(() -> {
            dispatchIfListening();
        });
    }

    public long currentTime() { return System.currentTimeMillis(); }

    @Override
    public boolean isStarted() {
        return pollTask != null;
    }

    @Override
    public Completable readCellVoltages(Collection voltageSetIndices) {
        // Never completes, so a caller waiting on cell voltages waits until it disposes.
        return Completable.never();
    }

    @Override
    public void connect() { }

    @Override
    public void setListener(SessionCallbacks callback) { this.callback = callback; }

    @Override
    public String getAddress() { return sourceId; }

    @Override
    public void stop() {
        if (!isStarted()) {
            return;
        }

        // Cancelling first and then clearing the listener makes any step already posted to the
        // executor send nothing, because dispatchIfListening checks the listener.
        pollTask.cancel(true);

        pollTask = null;
        setListener(null);
    }

    @Override
    public void setAutoReconnect(boolean delay) {
        if (isStarted()) {
            return;
        }

        // The first tick comes one second from now, then three seconds after each tick finishes.
        // pollTask is set before the listener is told, so isStarted is already true when
        // onConnected runs.
        pollTask = scheduler.scheduleWithFixedDelay(
                () -> {
                    startPolling();
                },
                1, 3, TimeUnit.SECONDS);

        // Unlike the scripted steps, this notice runs synchronously on the caller's thread and
        // only reaches a listener set before setAutoReconnect.
        notifyStopped();
    }

    private void notifyStopped() {
        SessionCallbacks listener = callback;
        // Calls onConnected on a local copy of the callback, so a concurrent setListener(null)
        // cannot null it between the check and the call.
        if(listener != null) {
            listener.onConnected(this);
        }
    }

}
