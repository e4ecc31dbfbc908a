/*
 * Actions the details page asks of its presenter: open the current voltmeter's workspace or its
 * settings.
 */
package app.voltmeter.history;

import mvp.presenter.Presenter;

public interface VoltmeterDetailsView extends Presenter {

	void showDeviceWorkspace();

	void showDeviceSettings();
}
