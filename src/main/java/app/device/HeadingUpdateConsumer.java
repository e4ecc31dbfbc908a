/*
 * Carries a coordinator and a count event so that each Peldevik controller passed to accept goes
 * to SyncCoordinator.dispatchHeadingToRecord, which writes the count into its stored system
 * voltage type.
 */
package app.device;

import app.events.CountEvent;
import app.braromex.PeldevikController;

import java.util.function.Consumer;

public final class HeadingUpdateConsumer implements Consumer<PeldevikController> {

    public final SyncCoordinator owner;
    public final CountEvent heading;

    public HeadingUpdateConsumer(SyncCoordinator owner, CountEvent heading) {
        this.owner = owner;
        this.heading = heading;
    }

    @Override
    public void accept(PeldevikController o) {
        SyncCoordinator.dispatchHeadingToRecord(owner, heading, o);
    }
}
