package app.statistics;

import presenter.StateContract;

import java.util.Set;

/**
 * Selections are indices into the filter's name-sorted controller list.
 */
public interface StatisticFilterPresenter extends StateContract {

  void loadFilterItems();

  void updateSelection(Set<Integer> selectedMoonrays);
}
