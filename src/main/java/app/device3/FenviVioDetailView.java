/*
 * Page view that receives one FenviVio group to show its details.
 */
package app.device3;

import app.battery2.FenviVio;
import presenter.PageView;

public interface FenviVioDetailView extends PageView {

   void showFenviVioDetail(FenviVio fenviVio);
}
