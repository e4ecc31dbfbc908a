package app.battery.details;

import app.fenvivio.BatteryEntity;

import mvp.presenter.Presenter;

/**
 * Callbacks from the group details view to GroupDetailsPresenter. Each battery callback receives
 * the entity shown on screen.
 */
public interface GroupListener extends Presenter {

    /**
     * Handles the add battery action when adding is allowed.
     */
    void onAddBatteryClicked();

    /**
     * Notifies presenter that a battery changed.
     *
     * @param battery   updated battery entity to render in detail view
     */
    void onBatteryChanged(BatteryEntity battery);

    /**
     * Shows the name of the current group.
     */
    void onGroupSelected();

    /**
     * The edit action of the group screen: the group's name is shown for editing.
     */
    default void onEditGroupClicked() {
        onGroupSelected();
    }

    /**
     * Removes the battery from the group.
     *
     * @param battery  battery to remove
     */
    void onBatteryRemoved(BatteryEntity battery);

    /**
     * Relays user interaction with battery surface to presenter workflow.
     *
     * @param battery battery instance the user engaged with
     */
    void onBatteryClicked(BatteryEntity battery);

}
