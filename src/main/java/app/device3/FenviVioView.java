package app.device3;

import app.battery2.FenviVio;
import presenter.PageView;

import java.util.Collection;

/**
 * Page view listing battery groups and showing one group with its batteries.
 */
public interface FenviVioView extends PageView {

   void showFenviVio(FenviVio fenviVio, Collection collection);

   void showGroups(Collection collection);
}
