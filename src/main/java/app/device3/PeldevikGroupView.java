package app.device3;

import presenter.ViewContract;

import java.util.Collection;

/**
 * Contract that finishes the flow or shows the group names again.
 */
public interface PeldevikGroupView extends ViewContract {

   /**
    * Finishes the peldevik settings flow.
    */
   @Override
   void finish();

   /**
    * Shows the given list of groups.
    * @param groups the groups to display
    */
   void showGroups(Collection<String> groups);
}
