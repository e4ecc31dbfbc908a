/*
 * Binds the workspace-profile hooks to one group's entry in a ControllerStore, keyed by the group
 * id given at construction. A profile change merges that profile into the entry. The current
 * selection is whatever entry is loaded for the id. Picking the default deletes the entry, so
 * afterwards the selection comes back empty unless something loads it again.
 */
package app.peldevik.group;

import android.content.res.Resources;

import app.braromex.ControllerStore;
import app.profile.ProfileRepository;
import app.profile.WorkspaceProfileId;
import app.workspace.profile.WorkspaceProfilePresenter;

import java.util.Optional;

public class GroupStorageAdapter extends WorkspaceProfilePresenter {

    private final ControllerStore groupRepository;
    private final String groupId;

    public GroupStorageAdapter(Resources resources,
                               ProfileRepository profileRepository,
                               ControllerStore groupRepository,
                               String groupId) {
        super(resources, profileRepository);
        this.groupRepository = groupRepository;
        this.groupId = groupId;
    }

    @Override
    protected void onProfileChanged(WorkspaceProfileId profileId) {
        this.groupRepository.mergeEntry(this.groupId, profileId);
    }

    @Override
    protected Optional currentSelection() {
        return groupRepository.findLoaded(this.groupId);
    }

    @Override
    protected void onDefaultSelected() {
        this.groupRepository.deleteEntry(this.groupId);
    }
}
