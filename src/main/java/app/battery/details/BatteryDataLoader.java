package app.battery.details;

import android.content.res.Resources;

import app.profile.ProfileRepository;
import app.profile.WorkspaceProfileId;
import app.battery2.ProfileBatteryStore;
import app.workspace.profile.WorkspaceProfilePresenter;

import java.util.Optional;

/**
 * Workspace profile selection bound to a battery.
 */
public final class BatteryDataLoader extends WorkspaceProfilePresenter {

    /**
     * Store holding the profile assignments.
     */
    private final ProfileBatteryStore batteryStore;

    /**
     * Identifier of battery tracked by this loader.
     */
    private final String batteryName;

    /**
     * Constructs loader for specific battery identifier.
     *
     * @param resources   Android resource accessor required by parent presenter
     * @param profileRepo workspace profile repository
     * @param batteryStore       store holding the profile assignments
     * @param batteryName      string identifier of tracked battery
     */
    public BatteryDataLoader(
            Resources resources, ProfileRepository profileRepo, ProfileBatteryStore batteryStore,
            String batteryName) {
        // The parent presenter gets resources and the repository. This class only adds store
        // access for one battery.
        super(resources, profileRepo);
        this.batteryStore = batteryStore;
        this.batteryName = batteryName;
    }

    /**
     * Stores the newly selected workspace profile for the battery.
     *
     * @param profileId identifier of workspace profile selected by operator
     */
    @Override
    protected void onProfileChanged(WorkspaceProfileId profileId) {
        // The selection is keyed by batteryName in the store. Choosing the default removes the
        // entry instead; see onDefaultSelected.
        batteryStore.addGroupToProfile(batteryName, profileId);
    }

    /**
     * Returns the current selection for the tracked battery.
     *
     * @return optional current selection
     */
    @Override
    protected Optional currentSelection() {
        // The store result is handed to the parent presenter unchanged, including an empty
        // optional when nothing is stored for batteryName.
        return batteryStore.findGroup(batteryName);
    }

    /**
     * Removes the stored selection for the tracked battery.
     */
    @Override
    protected void onDefaultSelected() {
        // The default is represented by deleting the stored entry, not by storing an identifier
        // for it.
        batteryStore.deleteGroupFromProfile(batteryName);
    }
}
