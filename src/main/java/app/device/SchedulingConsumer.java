package app.device;

import app.events2.IntEvent;
import app.braromex.PeldevikController;

import java.util.function.Consumer;

/* synthetic */ public final class SchedulingConsumer implements Consumer {
    public final /* synthetic */ SyncCoordinator controller;
    /**
     * Event captured at construction and passed with every controller accepted.
     */
    public final /* synthetic */ IntEvent scheduler;

    public /* synthetic */ SchedulingConsumer(final SyncCoordinator controller, final IntEvent scheduler) {
        this.controller = controller;
        this.scheduler = scheduler;
    }

    @Override // java.util.function.Consumer
    public final void accept(final Object obj) {
        // Each element must be a PeldevikController, otherwise the cast throws ClassCastException.
        SyncCoordinator.dispatchWidthToRecord(this.controller, this.scheduler, (PeldevikController) obj);
    }
}
