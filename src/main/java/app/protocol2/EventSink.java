package app.protocol2;

/**
 * Receiver of {@link TimedEvent} instances.
 */
public interface EventSink {

	void send(TimedEvent aEvent);
	void sendAll(TimedEvent... aEvents);
}
