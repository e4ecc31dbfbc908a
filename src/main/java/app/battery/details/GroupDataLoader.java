package app.battery.details;

import android.content.res.Resources;

import app.profile.ProfileRepository;
import app.profile.WorkspaceProfileId;
import app.battery2.ProfileBatteryStore;
import app.workspace.profile.WorkspaceProfilePresenter;

import java.util.Optional;

/**
 * Workspace profile selection bound to a battery group.
 */
public final class GroupDataLoader extends WorkspaceProfilePresenter {

    /**
     * Store holding the profile assignments.
     */
    private final ProfileBatteryStore groupStore;

    /**
     * Identifier referencing target group record managed by this loader.
     */
    private final String groupName;

    /**
     * Constructs loader for one group.
     *
     * @param resources    Android resource accessor consumed by parent presenter
     * @param profileRepo  workspace profile repository
     * @param groupStore   store holding the profile assignments
     * @param groupName logical group identifier scoped to this loader instance
     */
    public GroupDataLoader(
            Resources resources, ProfileRepository profileRepo, ProfileBatteryStore groupStore,
            String groupName) {
        // The parent presenter gets resources and the repository. This class only adds store
        // access for one group.
        super(resources, profileRepo);
        this.groupStore = groupStore;
        this.groupName = groupName;
    }

    /**
     * Stores the newly selected workspace profile for the group.
     *
     * @param profileId identifier representing workspace profile chosen by user
     */
    @Override
    protected void onProfileChanged(WorkspaceProfileId profileId) {
        // The selection is keyed by groupName in the store. Choosing the default removes the entry
        // instead; see onDefaultSelected.
        groupStore.addDeviceToProfile(groupName, profileId);
    }

    /**
     * Supplies the current selection for the tracked group.
     *
     * @return optional current selection
     */
    @Override
    protected Optional currentSelection() {
        // The store result is handed to the parent presenter unchanged, including an empty
        // optional when nothing is stored for groupName.
        return groupStore.findFenviVioById(groupName);
    }

    /**
     * Removes the stored selection for the tracked group.
     */
    @Override
    protected void onDefaultSelected() {
        // The default is represented by deleting the stored entry, not by storing an identifier
        // for it.
        groupStore.deleteDevice(groupName);
    }
}
