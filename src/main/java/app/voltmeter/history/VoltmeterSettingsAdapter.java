/*
 * Stores the workspace profile chosen for one voltmeter name in a ProfileStore. Reads give the
 * current selection, a change saves the new id, and choosing the default deletes the stored entry,
 * so no profile is kept for that name.
 */
package app.voltmeter.history;

import android.content.res.Resources;

import app.voltmeter3.ProfileStore;
import app.profile.ProfileRepository;
import app.profile.WorkspaceProfileId;
import app.workspace.profile.WorkspaceProfilePresenter;

import java.util.Optional;

public final class VoltmeterSettingsAdapter extends WorkspaceProfilePresenter {

  private final ProfileStore store;
  private final String voltmeterName;

  public VoltmeterSettingsAdapter(Resources resources,
                                  ProfileRepository profileRepository,
                                  ProfileStore store,
                                  String voltmeterName) {
    super(resources, profileRepository);
    this.store = store;
    this.voltmeterName = voltmeterName;
  }

  @Override
  protected void onProfileChanged(WorkspaceProfileId profileId) {
    store.storeProfile(voltmeterName, profileId);
  }

  @Override
  protected Optional<WorkspaceProfileId> currentSelection() {
    return store.findStoredProfile(voltmeterName);
  }

  @Override
  protected void onDefaultSelected() {
    store.deleteStoredProfile(voltmeterName);
  }
}
