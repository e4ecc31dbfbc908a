/*
 * Shows the labels of the currently selected filter items.
 */
package app.statistics;

import presenter.ExtendedContract;

import java.util.List;

public interface StatisticFilterItemsView extends ExtendedContract {

  void showFilterItems(List<String> items);
}
