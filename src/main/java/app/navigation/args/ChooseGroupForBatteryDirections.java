/*
 * A single static helper passes the battery id array unchanged to
 * ActionFactory.createGroupForBatteries and returns its action.
 */
package app.navigation.args;

import app.ids.ActionFactory;

public abstract class ChooseGroupForBatteryDirections {
  public static ActionFactory.ActionCreateGroupForBatteries actionChooseGroupForBattery(
      String[] batteryIds) {
    return ActionFactory.createGroupForBatteries(batteryIds);
  }
}
