/*
 * Actions the statistics screen can ask of its presenter: refresh and switching discreteness.
 */
package statistics;

import mvp.presenter.Presenter;

public interface StatisticsActions extends Presenter {

    void refresh();

    void setTimeDiscrete(int discrete);
}
