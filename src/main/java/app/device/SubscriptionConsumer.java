/*
 * Binds a SyncCoordinator and a ProfileEvent to a raw Consumer of SwitcherController objects. Each
 * element is cast to SwitcherController and passed, with both captured values, to the static
 * SyncCoordinator.dispatchTemplateRef; any other element type throws ClassCastException.
 */
package app.device;

import app.devices5.SwitcherController;
import app.events3.ProfileEvent;

import java.util.function.Consumer;

/* synthetic */ public final class SubscriptionConsumer implements Consumer {
    public final /* synthetic */ SyncCoordinator controller;
    public final /* synthetic */ ProfileEvent subscriber;

    public /* synthetic */ SubscriptionConsumer(final SyncCoordinator controller, final ProfileEvent subscriber) {
        this.controller = controller;
        this.subscriber = subscriber;
    }

    @Override // java.util.function.Consumer
    public final void accept(final Object obj) {
        SyncCoordinator.dispatchTemplateRef(this.controller, this.subscriber, (SwitcherController) obj);
    }
}
