/*
 * Connects a workspace-profile selector to one device in a DeviceStore. The base presenter reads
 * the current selection through lookupStatus, stores a chosen profile with updateDevice and clears
 * it with resetDevice, each keyed by the fixed identifier.
 */
package app.pir.ui;

import android.content.res.Resources;

import app.profile.ProfileRepository;
import app.profile.WorkspaceProfileId;

import app.workspace.profile.WorkspaceProfilePresenter;

import devices.model.DeviceStore;

import java.util.Optional;

public final class PirCardController extends WorkspaceProfilePresenter {

    private final DeviceStore dataSource;
    /**
     * Key for every DeviceStore call made here; it is set once at construction.
     */
    private final String identifier;

    public PirCardController(Resources resources,
                             ProfileRepository profileRepository,
                             DeviceStore dataSource,
                             String identifier) {
        super(resources, profileRepository);
        this.dataSource = dataSource;
        this.identifier = identifier;
    }

    @Override
    protected Optional currentSelection() {
        return this.dataSource.lookupStatus(this.identifier);
    }

    @Override
    protected void onProfileChanged(WorkspaceProfileId profileId) {
        this.dataSource.updateDevice(this.identifier, profileId);
    }

    @Override
    protected void onDefaultSelected() {
        this.dataSource.resetDevice(this.identifier);
    }
}
