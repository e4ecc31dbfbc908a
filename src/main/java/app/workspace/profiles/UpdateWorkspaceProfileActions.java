/*
 * User actions the profile edit dialog sends: card size, name and save.
 */
package app.workspace.profiles;

import presenter.StateContract;

public interface UpdateWorkspaceProfileActions extends StateContract {
    void setCardSize(int cardSize);
    void setName(String name);
    void saveProfile();
}
