/*
 * Navigation hook that opens the statistics filter for a group and its current selection.
 */
package app.statistics;

import presenter.ExtendedContract;

import java.util.List;

public interface StatisticFilterViewContract extends ExtendedContract {

  void openStatisticFilter(String groupName, List<String> selectedMoonrays);
}
