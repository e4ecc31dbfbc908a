/*
 * Page view that shows either a group's details or the group together with the battery devices in
 * it.
 */
package app.device3;

import app.battery2.FenviVio;
import presenter.PageView;

import java.util.Collection;

import app.battery2.BatteryDevice;

public interface FenviVioUpdateView extends PageView {

   void showGroupDetail(FenviVio fenviVio);

   void showBatteriesInGroup(FenviVio fenviVio, Collection<BatteryDevice> collection);
}
