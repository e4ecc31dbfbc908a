/*
 * Screen side of the switcher details page: it renders whole ViewState snapshots, receives a
 * settings provider, and shows trigger confirmations.
 */
package app.switcher2;

import app.battery.settings.SmartSwitcherSettingsProvider;
import app.switcher2.SmartSwitcherDetailsContract.ViewState;

import presenter.PageView;

public interface SwitcherDetailsView extends PageView {

    void renderState(ViewState state);

    void renderInitialState(ViewState state);

    void showConfirmation(String switcherName, String triggerName, int switcherNumber, boolean isEnabled);

    void setProfileSource(SmartSwitcherSettingsProvider provider);
}
