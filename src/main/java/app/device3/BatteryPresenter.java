/*
 * Presents one battery's settings, found by name, and saves edits to it. Binding a view loads the
 * battery from the profile, derives a BatteryViewState (group membership, winter mode support and
 * current winter mode) and shows it. onDeviceUpdated then stores name and notification changes
 * and, when the chosen winter mode differs from the loaded one, writes temperature limits through
 * a bond monitor before the contract finishes. A view must be bound before onDeviceUpdated, since
 * both write paths read settings.
 */
package app.device3;

import app.battery2.BatteryDevice;
import app.battery2.BatteryStore;
import app.battery4.ControlState;
import app.fenvivio.BatteryEntity;
import app.connection.SessionRegistry;
import app.thermal.TemperatureLevels;
import app.convert.Converter;
import mvp.presenter.PresenterView;
import presenter.BasePresenter;
import presenter.ViewContract;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.util.Optional;

public final class BatteryPresenter extends BasePresenter implements DeviceSettingsView, TemperatureLevels {

   private final SessionRegistry stateStore;
   private final Converter mapper;
   private final BatteryStore batteryStore;
   private final String batteryName;
   /**
    * Set only by bindBatteryView and null before it, so onDeviceUpdated and the limit writers need
    * a bound view first.
    */
   private BatteryViewState settings;
   /**
    * Starts as an empty Disposable so the first dispose call has nothing to cancel; each limit
    * write replaces it.
    */
   private Disposable subscription = Disposables.empty();


   public BatteryPresenter(BatteryStore batteryStore, SessionRegistry stateStore, Converter mapper, String batteryName) {
      this.batteryStore = batteryStore;
      this.stateStore = stateStore;
      this.mapper = mapper;
      this.batteryName = batteryName;
   }

   /**
    * Throws IllegalStateException naming the battery when the profile lacks it, so binding fails
    * before any view state is built.
    */
   private BatteryDevice loadBattery() {
      Optional battery = this.batteryStore.findDeviceInProfile(this.batteryName);
      if(!battery.isPresent()) {
         throw new IllegalStateException("Battery is not present:" + this.batteryName);
      } else {
         return (BatteryDevice)battery.get();
      }
   }

   private void onSubscribeNext(Disposable disposable) {
      ((PermissionStepView)this.view).hideProgress();
   }

   private void onError(Throwable error) {
      ((PermissionStepView)this.view).showError(error);
   }

   private void showProgress() {
      ((PermissionStepView)this.view).showProgress();
   }

   private void notifyDone() {
      ((ViewContract)this.contract).finish();
   }

   private void onSettingsSaved(Disposable disposable) {
      ((PermissionStepView)this.view).hideProgress();
   }

   private void hideLoading() {
      ((PermissionStepView)this.view).hideBatteryStep();
   }

   private void showSaveError(Throwable error) {
      ((PermissionStepView)this.view).showBatteryStep();
   }

   private void hideProgress() {
      ((PermissionStepView)this.view).showProgress();
   }

   private void notifyFinished() {
      ((ViewContract)this.contract).finish();
   }

   private void disableBattery() {
      // Cancels any earlier limit write so this field tracks at most one running write.
      this.subscription.dispose();
      // Writes the four limits used when winter mode is off; doOnError reports a failure to the
      // view, onErrorComplete then swallows it, and doFinally runs on completion, error or
      // disposal, so the contract finishes in every case.
      this.subscription = this.stateStore.getConfig().createBondMonitor(this.settings.getBattery()).writeLimits(tempMinus15CAlt, tempMinus10C, tempMinus20C, tempMinus15C).doOnSubscribe((disposable) -> {
         onSubscribeNext((Disposable)disposable);
      }).doOnError((error) -> {
         onError((Throwable)error);
      }).doFinally(() -> {
         showProgress();
      }).doFinally(() -> {
         notifyDone();
      }).onErrorComplete().subscribe();
   }

   private void enableBattery() {
      this.subscription.dispose();
      // Same pipeline as disableBattery but with the other four limit constants, plus hideLoading
      // on success.
      this.subscription = this.stateStore.getConfig().createBondMonitor(this.settings.getBattery()).writeLimits(tempMinus30CAlt, tempMinus25C, tempMinus35C, tempMinus30C).doOnSubscribe((disposable) -> {
         onSettingsSaved((Disposable)disposable);
      }).doOnComplete(() -> {
         hideLoading();
      }).doOnError((error) -> {
         showSaveError((Throwable)error);
      }).doFinally(() -> {
         hideProgress();
      }).doFinally(() -> {
         notifyFinished();
      }).onErrorComplete().subscribe();
   }

   @Override
   public void detachView(PresenterView stepView) {
      this.unbindBatteryView((PermissionStepView)stepView);
   }

   @Override
   public void attachView(PresenterView stepView) {
      this.bindBatteryView((PermissionStepView)stepView);
   }

   public void bindBatteryView(PermissionStepView stepView) {
      super.attachView(stepView);
      BatteryDevice battery = this.loadBattery();
      // The battery counts as assigned to a group when findDevice finds it; this flag later stops
      // onDeviceUpdated from changing its notification setting.
      Optional group = this.batteryStore.findDevice(this.batteryName);
      BatteryEntity entity = (BatteryEntity)this.mapper.convert(battery);
      // Winter mode counts as enabled only when the entity reports ControlState.Enabled; any other
      // state is treated as off.
      BatteryViewState state = this.settings = BatteryViewState.builder().withBattery(battery).withAssignedGroup(group.isPresent()).withWinterModeSupported(entity.isWinterModeSupported()).withWinterModeEnabled(entity.getWinterMode() == ControlState.Enabled).build();
      ((PermissionStepView)this.view).showStep(state);
   }

   public void unbindBatteryView(PermissionStepView stepView) {
      // Disposing before detaching cancels a pending limit write; its doFinally actions still run
      // on disposal.
      this.subscription.dispose();
      super.detachView(stepView);
   }

   @Override
   public void onDeviceUpdated(String friendlyName, boolean statusNotificationEnabled, boolean winterModeEnabled) {
      BatteryDevice battery = this.settings.getBattery();
      battery.setFriendlyName(friendlyName);
      // A battery in a group keeps its stored notification setting, and the passed value is
      // dropped.
      if(!this.settings.isAssignedGroup()) {
         battery.setStatusNotificationEnabled(statusNotificationEnabled);
      }

      // Name and notification changes are saved before any winter mode write starts, so they
      // persist even if that write fails.
      this.batteryStore.updateDevice(battery);
      // When winter mode changes, the contract is finished once the request completes.
      boolean finishNow = false;
      // Example: loaded state off and winterModeEnabled true runs enableBattery and leaves
      // finishing to its doFinally; unchanged state or no support finishes at once.
      if(this.settings.isWinterModeSupported()) {
         if(winterModeEnabled && !this.settings.isWinterModeEnabled()) {
            this.enableBattery();
         } else if(!winterModeEnabled && this.settings.isWinterModeEnabled()) {
            this.disableBattery();
         } else {
            finishNow = true;
         }
      } else {
         finishNow = true;
      }

      if(finishNow) {
         ((ViewContract)this.contract).finish();
      }
   }
}
