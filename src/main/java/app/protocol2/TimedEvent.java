/*
 * Base for events carrying their originating data entry and a timestamp; Lombok rejects a null
 * origin, and subclasses dispatch through apply.
 */
package app.protocol2;

import app.ble.event.BleEventVisitor;

import lombok.NonNull;

public abstract class TimedEvent {

	private final DataEntry origin;
	private final long timestamp;

	protected TimedEvent(final @NonNull DataEntry aOrigin, long timestamp) {
		origin = aOrigin;
		this.timestamp = timestamp;
	}

	public abstract void apply(BleEventVisitor visitor);

	public @NonNull DataEntry getOrigin() {
		return origin;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
