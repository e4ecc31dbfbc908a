package app.device3;

import app.braromex.PeldevikGroup;
import presenter.PageView;

import java.util.Collection;

import app.braromex.PeldevikController;

/**
 * View for PeldevikPresenter.
 */
public interface PeldevikGroupsView extends PageView {

   /**
    * Displays the group together with the moonrays assigned to it.
    * @param group the group
    * @param moonrays the assigned moonrays
    */
   void showPeldevikGroup(PeldevikGroup group, Collection<PeldevikController> moonrays);

   /**
    * Sets the current list of groups to assign a peldevik to.
    * @param groups the groups to display
    */
   void showGroupList(Collection<PeldevikGroup> groups);
}
