/*
 * Presenter contract for a hub detail screen that can remove its hub.
 */
package app.devices4;

import mvp.presenter.Presenter;

public interface HubDetailPresenterView extends Presenter {
  void removeHub();
}
