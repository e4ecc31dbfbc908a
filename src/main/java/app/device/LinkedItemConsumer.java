package app.device;

import app.devices5.SwitcherController;
import app.events3.ProfileEvent;

import java.util.function.Consumer;

/**
 * Takes the switcher stored for a controller's logical id and merges the profile event's switcher
 * template into it, through dispatchTemplateRef.
 */
public final class LinkedItemConsumer implements Consumer<SwitcherController> {

    public final SyncCoordinator owner;
    public final ProfileEvent template;

    public LinkedItemConsumer(SyncCoordinator owner, ProfileEvent template) {
        this.owner = owner;
        this.template = template;
    }

    @Override
    public void accept(SwitcherController o) {
        SyncCoordinator.dispatchTemplateRef(owner, template, o);
    }
}
