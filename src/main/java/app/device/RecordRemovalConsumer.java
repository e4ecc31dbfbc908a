/*
 * Carries a coordinator and a size event so that each Peldevik controller passed to accept goes to
 * SyncCoordinator.dispatchLevelToRecord, which writes the size into its boost settings.
 */
package app.device;

import app.events2.IntValueEvent;
import app.braromex.PeldevikController;

import java.util.function.Consumer;

public final class RecordRemovalConsumer implements Consumer<PeldevikController> {

    public final SyncCoordinator owner;
    public final IntValueEvent size;

    public RecordRemovalConsumer(SyncCoordinator owner, IntValueEvent size) {
        this.owner = owner;
        this.size = size;
    }

    @Override
    public void accept(PeldevikController o) {
        SyncCoordinator.dispatchLevelToRecord(owner, size, o);
    }
}
