package app.battery.details;

import app.fenvivio.BatteryEntity;

import presenter.PageView;

/**
 * View interface of the group detail screen.
 */
public interface GroupDetailsView extends PageView {

    /**
     * Applies view state payload containing all attributes required to render group details.
     */
    void showGroupState(GroupViewState state);

    /**
     * Shows the selected battery.
     */
    void showBattery(BatteryEntity battery);

    /**
     * Communicates to view layer that battery instance has changed so UI can refresh binding.
     */
    void showBatteryChanged(BatteryEntity battery);

    /**
     * Shows the group's name.
     */
    void showGroupName(String name);
}
