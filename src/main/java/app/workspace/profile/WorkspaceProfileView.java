/*
 * View contract that receives each WorkspaceProfileState the presenter pushes.
 */
package app.workspace.profile;

import presenter.PageView;

public interface WorkspaceProfileView extends PageView {
    void showState(WorkspaceProfileState state);
}
