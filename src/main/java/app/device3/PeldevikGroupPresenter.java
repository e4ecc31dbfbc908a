package app.device3;

import app.braromex.ControllerService;
import app.braromex.PeldevikGroup;
import mvp.presenter.PresenterView;
import presenter.BasePresenter;
import presenter.ViewContract;

import java.util.Optional;

/**
 * Renames a PeldevikGroup to a name given by the user.
 */
public final class PeldevikGroupPresenter extends BasePresenter implements PeldevikRenameView {

   private final ControllerService peldevikStore;
   private final String groupName;
   private PeldevikGroup group;


   public PeldevikGroupPresenter(ControllerService peldevikStore, String groupName) {
      this.peldevikStore = peldevikStore;
      this.groupName = groupName;
   }

   /**
    * The group is looked up by path using groupName; if it is missing, IllegalArgumentException is
    * thrown before anything is shown.
    */
   public void bindAssignView(PeldevikGroupAssignView peldevikGroupAssignView) {
      super.attachView(peldevikGroupAssignView);
      Optional peldevik = this.peldevikStore.findByPath(this.groupName);
      if(!peldevik.isPresent()) {
         throw new IllegalArgumentException("Group is missing: " + this.groupName);
      } else {
         // Kept for renamePeldevik, so a view must be bound before renaming.
         PeldevikGroup foundGroup = this.group = (PeldevikGroup)peldevik.get();
         ((PeldevikGroupAssignView) this.view).showAssignedGroup(foundGroup);
      }
   }

   @Override
   public void attachView(PresenterView view) {
      this.bindAssignView((PeldevikGroupAssignView)view);
   }

   /**
    * Sets the user's preferred name for the group and saves it.
    * @param userPreferredName the new name
    */
   @Override
   public void renamePeldevik(String userPreferredName) {
      // The name is set in memory first, then stored through updateStatus before the contract
      // finishes.
      this.group.setName(userPreferredName);
      this.peldevikStore.updateStatus(this.group);
      ((ViewContract)this.contract).finish();
   }
}
