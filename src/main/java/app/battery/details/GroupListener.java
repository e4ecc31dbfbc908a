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
