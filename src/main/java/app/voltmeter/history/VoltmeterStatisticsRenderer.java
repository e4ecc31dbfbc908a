/*
 * View that receives each complete statistics view state to draw.
 */
package app.voltmeter.history;

import presenter.PageView;

public interface VoltmeterStatisticsRenderer extends PageView {
	
	void renderStatistics(VoltmeterStatisticViewState viewState);

}
