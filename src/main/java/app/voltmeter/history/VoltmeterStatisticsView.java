/*
 * Presenter actions for the statistics page: show a loading state, and show a signal level given
 * as an int.
 */
package app.voltmeter.history;

import mvp.presenter.Presenter;

public interface VoltmeterStatisticsView extends Presenter {
	void showLoading();

	void showSignalLevel(int value);
}
