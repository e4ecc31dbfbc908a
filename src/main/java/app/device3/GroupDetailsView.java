/*
 * Callbacks presenting one FenviVio group, or the case where none exists.
 */
package app.device3;

import app.battery2.FenviVio;

import mvp.presenter.Presenter;

public interface GroupDetailsView extends Presenter {
  void showGroup(FenviVio fenviVio);

  void showNoGroup();
}
