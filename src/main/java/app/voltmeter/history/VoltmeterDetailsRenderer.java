/*
 * View that receives each complete details view state the presenter builds.
 */
package app.voltmeter.history;

import presenter.PageView;

public interface VoltmeterDetailsRenderer extends PageView {
	
	void renderViewState(VoltmeterDetailsViewState viewState);
	
}
