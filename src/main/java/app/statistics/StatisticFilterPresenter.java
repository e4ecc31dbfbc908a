package app.statistics;

import mvp.presenter.PresenterView;
import mvp.presenter.Router;
import presenter.StateContract;

import java.util.Set;

/**
 * Selections are indices into the filter's name-sorted controller list.
 */
public interface StatisticFilterPresenter extends StateContract {

  void loadFilterItems();

  void updateSelection(Set<Integer> selectedMoonrays);

  /**
   * The filter dialog's names for routing the chosen items to it and for letting go of it.
   */
  default void registerItemsView(Router itemsView) {
    setRouter(itemsView);
  }

  default void unregisterView(PresenterView view) {
    detachView(view);
  }

  default void unregisterItemsView(Router itemsView) {
    removeRouter(itemsView);
  }
}
