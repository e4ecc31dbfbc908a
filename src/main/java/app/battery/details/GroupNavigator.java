package app.battery.details;

import presenter.ViewContract;

/**
 * Router contract that opens the group screen for a group identifier.
 */
public interface GroupNavigator extends ViewContract {

    /**
     * Navigates to group detail destination associated with supplied identifier.
     */
    void navigateToGroup(String groupId);
}
