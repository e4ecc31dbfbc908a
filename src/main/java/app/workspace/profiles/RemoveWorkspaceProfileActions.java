/*
 * Presenter contract for the profile removal dialog's single confirm action.
 */
package app.workspace.profiles;

import mvp.presenter.Presenter;

public interface RemoveWorkspaceProfileActions extends Presenter {
    void confirmRemoval();
}
