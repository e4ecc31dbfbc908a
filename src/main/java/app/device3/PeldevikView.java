package app.device3;

import app.braromex.PeldevikGroup;
import mvp.presenter.Presenter;

/**
 * Presenter contract for assigning moonrays to a group.
 */
public interface PeldevikView extends Presenter {

   /**
    * Assigns the moonrays to the given group.
    * @param group the target group
    */
   void showPeldevik(PeldevikGroup group);

   /**
    * Shows the list of groups again.
    */
   void refreshGroups();
}
