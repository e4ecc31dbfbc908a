/*
 * Carries a coordinator and a profile event so that each switcher controller passed to accept goes
 * to SyncCoordinator.dispatchLinkedToItem, which finds the switcher stored for its logical id.
 */
package app.device;

import app.devices5.SwitcherController;
import app.events3.ProfileEvent;

import java.util.function.Consumer;

public final class TemplateChangeConsumer implements Consumer<SwitcherController> {

    public final SyncCoordinator owner;
    public final ProfileEvent template;

    public TemplateChangeConsumer(SyncCoordinator owner, ProfileEvent template) {
        this.owner = owner;
        this.template = template;
    }

    @Override
    public void accept(SwitcherController o) {
        SyncCoordinator.dispatchLinkedToItem(owner, template, o);
    }
}
