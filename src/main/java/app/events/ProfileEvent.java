/*
 * Timed event carrying a SessionConfig profile. apply looks up an EventVisitor component on the
 * visitor and, only when present, a ProfileEventConsumer passes it to dispatch, which calls the
 * private acceptVisitor and thus visitProfile.
 */
package app.events;

import app.ble.event.BleEventVisitor;
import app.peldevik.SessionConfig;
import app.protocol2.DataEntry;
import app.protocol2.TimedEvent;

public class ProfileEvent extends TimedEvent {
    private final SessionConfig profile;

    public ProfileEvent(DataEntry dataEntry, long timestamp, SessionConfig profile) {
        super(dataEntry, timestamp);
        this.profile = profile;
    }

    @Override
    public void apply(BleEventVisitor visitor) {
        visitor.find(EventVisitor.class).ifPresent(new ProfileEventConsumer(this));
    }

    private void acceptVisitor(EventVisitor visitor) { visitor.visitProfile(this); }

    public SessionConfig getProfile() { return this.profile; }

    /**
     * Static bridge that lets the consumer class reach the private acceptVisitor.
     */
    public static void dispatch(ProfileEvent receiver, EventVisitor visitor) {
        receiver.acceptVisitor(visitor);
    }
}
