package app.battery.details;

import presenter.ViewContract;

/**
 * Navigation actions of the group details screen.
 */
public interface GroupActions extends ViewContract {

    /**
     * Called after the group has been deleted.
     */
    void close();

    /**
     * Action for the named group.
     *
     * @param groupName name of the group
     */
    void deleteGroup(String groupName);
}
