package app.battery.details;

import presenter.PageView;

/**
 * View driven by BatteryDetailsPresenter. showLoading, showFailure, showSuccess and showFinished
 * follow the command request.
 */
public interface BatteryDetailsView extends PageView {

    /**
     * Displays progress indicator while awaiting terminal response.
     */
    void showLoading();

    /**
     * Renders the supplied view state.
     */
    void showBatteryDetails(BatteryViewState state);

    /**
     * Handles failure of the requested action.
     */
    void showFailure();

    /**
     * Signals successful completion of requested action.
     */
    void showSuccess();

    /**
     * Removes loading indicator after action completes.
     */
    void showFinished();

    /**
     * Populates metadata fields from identifier and friendly name inputs.
     */
    void showBatteryInfo(String identifier, String friendlyName);
}
