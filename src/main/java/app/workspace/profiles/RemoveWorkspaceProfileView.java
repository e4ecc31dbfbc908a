package app.workspace.profiles;

import presenter.PageView;

/**
 * Receives the whole view state on every render, not individual field updates.
 */
public interface RemoveWorkspaceProfileView extends PageView {
    void render(RemoveWorkspaceProfileViewState viewState);
}
