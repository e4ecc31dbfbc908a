/*
 * Carries a coordinator and a time-range event so that each Peldevik controller passed to accept
 * goes to SyncCoordinator.dispatchFormatToRecord, which updates that controller's stored port type
 * and timer times.
 */
package app.device;

import app.events.TimeRangeEvent;
import app.braromex.PeldevikController;

import java.util.function.Consumer;

public final class FormatChangeConsumer implements Consumer<PeldevikController> {

    public final SyncCoordinator owner;
    public final TimeRangeEvent format;

    public FormatChangeConsumer(SyncCoordinator owner, TimeRangeEvent format) {
        this.owner = owner;
        this.format = format;
    }

    @Override
    public void accept(PeldevikController o) {
        SyncCoordinator.dispatchFormatToRecord(owner, format, o);
    }
}
