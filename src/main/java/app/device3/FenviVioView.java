/*
 * Page view that lists the available groups and then shows one group with the batteries placed in
 * it.
 */
package app.device3;

import app.battery2.FenviVio;
import presenter.PageView;

import java.util.Collection;

import app.battery2.BatteryDevice;

public interface FenviVioView extends PageView {

   void showFenviVio(FenviVio fenviVio, Collection<BatteryDevice> collection);

   void showGroups(Collection<FenviVio> collection);
}
