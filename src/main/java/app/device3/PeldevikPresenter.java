package app.device3;

import app.braromex.ControllerService;
import app.braromex.PeldevikController;
import app.braromex.PeldevikGroup;
import mvp.presenter.PresenterView;
import presenter.BasePresenter;
import util.ListUtils;

import java.util.Optional;

import java.util.Collection;
import java.util.Iterator;

/**
 * Assigns moonrays to a chosen PeldevikGroup and then finishes through the PeldevikGroupView.
 */
public class PeldevikPresenter extends BasePresenter implements PeldevikView {

   private final ControllerService peldevikStore;
   private final Collection groupNames;

   public PeldevikPresenter(ControllerService peldevikStore, Collection groupNames) {
      this.peldevikStore = peldevikStore;
      this.groupNames = groupNames;
   }

   /**
    * Hands the stored names back without assigning any of them.
    */
   @Override
   public void refreshGroups() {
      ((PeldevikGroupView) this.contract).showGroups(this.groupNames);
   }

   /**
    * The group list is read from the store and shown right after attaching.
    */
   public void bindPeldevikView(PeldevikGroupsView peldevikGroupsView) {
      super.attachView(peldevikGroupsView);
      ((PeldevikGroupsView) this.view).showGroupList(this.peldevikStore.listEntries());
   }

   @Override
   public void attachView(PresenterView contract) {
      this.bindPeldevikView((PeldevikGroupsView) contract);
   }

   /**
    * Assigns every peldevik to the given group and shows the result.
    * @param group the target group
    */
   @Override
   public void showPeldevik(PeldevikGroup group) {
      // Every entry is looked up before any is renamed into the group, so a missing one throws
      // before the store is changed.
      Collection moonrays = ListUtils.newList();
      Iterator iterator = this.groupNames.iterator();

      while(iterator.hasNext()) {
         String groupName = (String)iterator.next();
         Optional foundPeldevik = this.peldevikStore.findNamedKey(groupName);
         if(!foundPeldevik.isPresent()) {
            throw new IllegalStateException("Peldevik is missing: " + groupName);
         }

         moonrays.add((PeldevikController)foundPeldevik.get());
      }

      iterator = this.groupNames.iterator();
      while(iterator.hasNext()) {
         this.peldevikStore.rename((String)iterator.next(), group.getLogicalId());
      }

      ((PeldevikGroupsView) this.view).showPeldevikGroup(group, moonrays);
      ((PeldevikGroupView) this.contract).finish();
   }
}
