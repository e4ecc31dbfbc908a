/*
 * View contract that renders the workspace profile list state.
 */
package app.workspace.profiles;

import presenter.ExtendedView;

public interface WorkspaceProfilesView extends ExtendedView {
    void render(WorkspaceProfilesViewState viewState);
}
