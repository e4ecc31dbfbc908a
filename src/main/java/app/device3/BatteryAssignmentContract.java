/*
 * Presenter contract adding one action that takes a chosen BatteryDevice.
 */
package app.device3;

import app.battery2.BatteryDevice;

import mvp.presenter.Presenter;

public interface BatteryAssignmentContract extends Presenter {

  void assignBatteryToGroup(BatteryDevice device);
}
