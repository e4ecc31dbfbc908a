package app.device3;

import app.battery2.FenviVio;
import app.battery2.BatteryStore;
import app.battery2.CircuitType;
import mvp.presenter.PresenterView;
import presenter.BasePresenter;
import presenter.ViewContract;

import java.util.Optional;

/**
 * Edits a battery group's name, circuit type and status notification setting.
 */
public final class FenviVioPresenter extends BasePresenter implements PeldevikSaveView {

   private final BatteryStore batteryStore;
   private final String groupName;
   private FenviVio group;


   public FenviVioPresenter(BatteryStore batteryStore, String groupName) {
      this.batteryStore = batteryStore;
      this.groupName = groupName;
   }

   /**
    * Loads the group when the view attaches; a missing group throws IllegalArgumentException and
    * nothing is shown.
    */
   public void bindGroupView(FenviVioDetailView detailView) {
      super.attachView(detailView);
      Optional foundGroup = this.batteryStore.findGroupInProfile(this.groupName);
      if(!foundGroup.isPresent()) {
         throw new IllegalArgumentException("Group is missing: " + this.groupName);
      } else {
         // Kept for savePeldevik, which needs a bound view before it runs.
         FenviVio fenviVio = this.group = (FenviVio)foundGroup.get();
         ((FenviVioDetailView)this.view).showFenviVioDetail(fenviVio);
      }
   }

   @Override
   public void attachView(PresenterView detailView) {
      this.bindGroupView((FenviVioDetailView)detailView);
   }

   /**
    * Stores the group's name, circuit type and status notification setting.
    * @param name the new group name
    * @param circuitType the circuit type
    * @param nafcicNotifications whether status notifications are enabled
    */
   @Override
   public void savePeldevik(String name, CircuitType circuitType, boolean nafcicNotifications) {
      // All three fields are written to the in-memory group before a single updateGroup call
      // stores them, and only then does the contract finish.
      this.group.setName(name);
      this.group.setCircuitType(circuitType);
      this.group.setStatusNotificationEnabled(nafcicNotifications);
      this.batteryStore.updateGroup(this.group);
      ((ViewContract)this.contract).finish();
   }
}
