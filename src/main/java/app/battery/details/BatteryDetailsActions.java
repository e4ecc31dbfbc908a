package app.battery.details;

import mvp.presenter.Presenter;

/**
 * Actions the battery details screen invokes on its presenter.
 */
public interface BatteryDetailsActions extends Presenter {

    /**
     * Starts the read request on the battery controller.
     */
    void subscribe();

    /**
     * Shows the current battery's identifier and friendly name.
     */
    void refreshBatteryInfo();

    /**
     * Opens the group screen for the current battery.
     */
    void openGroup();

    /**
     * Sends the limits command to the battery controller.
     */
    void sendCommand();

}
