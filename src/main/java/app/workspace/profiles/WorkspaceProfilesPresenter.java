/*
 * Marker contract for the profile list presenter, adding nothing to StateContract.
 */
package app.workspace.profiles;

import presenter.StateContract;

public interface WorkspaceProfilesPresenter extends StateContract {
}
