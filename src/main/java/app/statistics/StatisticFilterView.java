/*
 * Filter dialog view that renders each complete filter view state.
 */
package app.statistics;

import presenter.ExtendedView;

public interface StatisticFilterView extends ExtendedView {

  void showViewState(StatisticFilterViewState viewState);
}
