/*
 * Receives each new statistics view state from the presenter to render.
 */
package app.statistics;

import presenter.ExtendedView;

public interface GroupStatisticView extends ExtendedView {

  void onViewStateChanged(GroupStatisticViewState viewState);

}
