/*
 * Accepts events for delivery without blocking the caller. send() hands the work to an executor,
 * which looks up the event's backend, lets that backend turn the context into a request context,
 * and queues a job with the scheduler. That job persists the event in the store and then
 * dispatches it through the transport. The callback reports only on scheduling: null once the job
 * is queued, or the exception for an unregistered backend or any failure while scheduling.
 */
package transport.dispatch;

import callbacks.ResultCallback;
import events.Dispatcher;
import events.Event;
import events.EventContext;
import backends.Backend;
import backends.BackendRegistry;
import transports.Transport;
import storage.EventStore;
import scheduling.Scheduler;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

public class EventScheduler implements EventSender {

    private static final Logger LOG = Logger.getLogger(Dispatcher.class.getName());

    private final Executor executor;
    private final BackendRegistry backends;
    private final Transport sender;
    private final EventStore store;
    private final Scheduler scheduler;

    public EventScheduler(
            Executor executor,
            BackendRegistry backends,
            Transport sender,
            EventStore store,
            Scheduler scheduler) {
        this.executor = executor;
        this.backends = backends;
        this.sender = sender;
        this.store = store;
        this.scheduler = scheduler;
    }

    /**
     * Run by the scheduler: stores the event, then hands it to the transport.
     *
     * @param event event to deliver
     * @param context event context
     */
    private Object deliverEvent(Event event, EventContext context) {
        // Persisting runs first, so the event is already stored if dispatch throws.
        store.persist(event, context);
        sender.dispatch(event, 1);
        return null;
    }

    private void scheduleEvent(Event event, ResultCallback callback, EventContext context) {
        try {
            Backend backend = backends.find(event.getBackend());
            if (backend == null) {
                String message = String.format("Transport backend '%s' is not registered", event.getBackend());
                LOG.warning(message);
                callback.complete(new IllegalArgumentException(message));
                return;
            }
            // The queued job captures this backend-derived context, not the caller's, so the store
            // receives the request context.
            EventContext context1 = backend.createRequest(context);
            scheduler.schedule(() -> deliverEvent(event, context1));
            callback.complete(null);
        } catch (Exception ex) {
            LOG.warning("Error scheduling event " + ex.getMessage());
            callback.complete(ex);
        }
    }

    @Override
    public void send(Event event, EventContext context, ResultCallback callback) {
        // Only scheduleEvent's body is inside the try, so an exception thrown by execute itself
        // reaches the caller instead of the callback.
        executor.execute(() -> scheduleEvent(event, callback, context));
    }
}
