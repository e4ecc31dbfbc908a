/*
 * View contract for the statistics screen: render draws a whole ViewState at once.
 */
package statistics;

import presenter.PageView;

public interface StatisticsView extends PageView {
    void render(ViewState contract);
}
