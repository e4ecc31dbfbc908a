/*
 * Stores the workspace profile chosen for one controller in a ControllerStore, keyed by
 * controllerId. The inherited hooks map a profile change to putEntry, the current selection to
 * findEntry and a choice of the default to clearEntry. The default is therefore represented by the
 * absence of an entry.
 */
package peldevik.details;

import android.content.res.Resources;

import app.braromex.ControllerStore;

import app.profile.ProfileRepository;
import app.profile.WorkspaceProfileId;

import app.workspace.profile.WorkspaceProfilePresenter;

import java.util.Optional;

import org.jetbrains.annotations.NotNull;

public final class ControllerPreferencesPresenter extends WorkspaceProfilePresenter {
    private final ControllerStore store;
    @NotNull
    private final String controllerId;

    public ControllerPreferencesPresenter(@NotNull Resources resources, @NotNull ProfileRepository profiles, @NotNull ControllerStore store, @NotNull String controllerId) {
        super(resources, profiles);
        this.store = store;
        this.controllerId = controllerId;
    }

    @Override
    protected void onProfileChanged(@NotNull  WorkspaceProfileId profileId) {
        this.store.putEntry(this.controllerId, profileId);
    }

    @Override
    @NotNull
    protected Optional currentSelection() {
        return this.store.findEntry(this.controllerId);
    }

    @Override
    protected void onDefaultSelected() {
        this.store.clearEntry(this.controllerId);
    }
}
