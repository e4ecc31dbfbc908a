/*
 * Page view that renders hub list state, an empty-hubs screen and per-hub visibility.
 */
package app.devices4;

import presenter.PageView;

import app.hub.HubDeviceId;

public interface HubsView extends PageView {
  void showHubsState(HubsViewState state);

  void showNoHubs();

  void setHubVisible(HubDeviceId hub, boolean visible);
}
