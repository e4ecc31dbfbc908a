/*
 * Assigns a fixed set of batteries, given by name, to a group the user picks. Binding a view lists
 * every device group. showGroup moves each named battery into the chosen group, reads them back,
 * shows the group with its batteries and finishes the contract. showNoGroup instead hands the
 * names to the contract's battery list.
 */
package app.device3;

import app.battery2.BatteryDevice;
import app.battery2.FenviVio;
import app.battery2.BatteryStore;
import mvp.presenter.PresenterView;
import presenter.BasePresenter;
import util.ListUtils;

import java.util.Optional;

import java.util.Collection;

public final class FenviVioLoader extends BasePresenter implements GroupDetailsView {

   private final BatteryStore batteryStore;
   /**
    * Names of the batteries to assign; showGroup reads them in two passes and showNoGroup passes
    * them on unchanged.
    */
   private final Collection batteryNames;


   public FenviVioLoader(BatteryStore batteryStore, Collection batteryNames) {
      this.batteryStore = batteryStore;
      this.batteryNames = batteryNames;
   }

   public void bindView(FenviVioView groupView) {
      super.attachView(groupView);
      ((FenviVioView)this.view).showGroups(this.batteryStore.listDeviceGroups());
   }

   @Override
   public void attachView(PresenterView groupView) {
      this.bindView((FenviVioView)groupView);
   }

   @Override
   public void showGroup(FenviVio group) {
      // Every name is looked up before any is assigned, so a missing battery throws before
      // any group is changed.
      Collection batteries = ListUtils.newList();
      for (String batteryName : (Collection<String>)this.batteryNames) {
         if(!this.batteryStore.findDeviceInProfile(batteryName).isPresent()) {
            throw new IllegalStateException("Battery is missing: " + batteryName);
         }
      }
      for (String batteryName : (Collection<String>)this.batteryNames) {
         // The group's logical id, not its name, is stored for each battery, and the battery is
         // read back afterwards so the view gets the updated object.
         this.batteryStore.renameGroup(batteryName, group.getLogicalId());
         Optional battery = this.batteryStore.findDeviceInProfile(batteryName);
         if(!battery.isPresent()) {
            throw new IllegalStateException("Battery is missing: " + batteryName);
         }
         batteries.add((BatteryDevice)battery.get());
      }
      ((FenviVioView)this.view).showFenviVio(group, batteries);
      ((BatteryListView)this.contract).finish();
   }

   @Override
   public void showNoGroup() {
      ((BatteryListView)this.contract).showBatteries(this.batteryNames);
   }
}
