/*
 * View contract that renders the profile edit dialog's current view state.
 */
package app.workspace.profiles;

import presenter.ExtendedView;

public interface UpdateWorkspaceProfileView extends ExtendedView {
    void render(UpdateWorkspaceProfileViewState viewState);
}
