/*
 * Presenter actions for group statistics: open the filter, apply a new moonray selection and
 * change the time-discrete mode.
 */
package app.statistics;

import presenter.StateContract;

import java.util.List;

public interface GroupStatisticPresenter extends StateContract {

  void saveSelection();

  void onSelectionChanged(List<String> selectedMoonrays);

  void onTimeDiscreteChanged(int timeDiscrete);
}
