/*
 * Adapts BatteryScanPresenter's profile-linking step to Consumer: each accepted value is handed to
 * handleBatteryUpdate, which links the presenter's current group to that profile.
 */
package app.device3;


import java.util.function.Consumer;

import app.profile.WorkspaceProfileId;

public final class BatteryStateConsumer implements Consumer {
  public final BatteryScanPresenter presenter;

  public BatteryStateConsumer(BatteryScanPresenter batteryScanPresenter) {
    this.presenter = batteryScanPresenter;
  }

  @Override
  public final void accept(Object obj) {
    // An argument that is not a WorkspaceProfileId fails this cast.
    BatteryScanPresenter.handleBatteryUpdate(this.presenter, (WorkspaceProfileId) obj);
  }

  public Consumer andThen(Consumer consumer) {
    return Consumer.super.andThen(consumer);
  }
}
