/*
 * Wraps a fragment and the application as a raw Function from a string to whatever createPresenter
 * returns. apply casts its argument to String and passes all three values to
 * BatteryDetailsFragment.createPresenter.
 */
package com.gallarex.btbattery.ui.group_battery_details;

import com.gallarex.btbattery.MainApplication;

import java.util.function.Function;

public final class WorkspaceNameMapper
    implements Function {
  public final BatteryDetailsFragment fragment;
  public final MainApplication application;

  public WorkspaceNameMapper(final BatteryDetailsFragment batteryDetailsFragment,
                             final MainApplication mainApplication) {
    this.fragment = batteryDetailsFragment;
    this.application = mainApplication;
  }

  @Override
  public final Object apply(Object obj) {
    return BatteryDetailsFragment.createPresenter(this.fragment, this.application, (String) obj);
  }
}
