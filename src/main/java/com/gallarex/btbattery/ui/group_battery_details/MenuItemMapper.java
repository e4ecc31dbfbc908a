/*
 * Adapts the fragment's static menu handler to a raw Function. apply casts its argument to
 * MenuItem and passes it, together with the stored fragment, to onMenuItemSelected.
 */
package com.gallarex.btbattery.ui.group_battery_details;

import android.view.MenuItem;

import java.util.function.Function;

public final class MenuItemMapper
    implements Function {
  public final BatteryDetailsFragment fragment;

  public MenuItemMapper(final BatteryDetailsFragment batteryDetailsFragment) {
    this.fragment = batteryDetailsFragment;
  }

  @Override
  public final Object apply(Object obj) {
    return BatteryDetailsFragment.onMenuItemSelected(this.fragment, (MenuItem) obj);
  }
}
