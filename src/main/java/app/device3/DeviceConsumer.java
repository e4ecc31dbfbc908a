package app.device3;

import app.profile.WorkspaceProfileId;


import java.util.function.Consumer;

/**
 * Consumer for Optional.ifPresent that merges the given profile into the presenter's current
 * peldevik group.
 */
public final class DeviceConsumer implements Consumer {
  public final PeldevikEditPresenter f$0;

  public /* synthetic */ DeviceConsumer(PeldevikEditPresenter peldevikEditPresenter) {
    this.f$0 = peldevikEditPresenter;
  }

  public final void accept(Object obj) {
    PeldevikEditPresenter.acceptDevice(this.f$0, (WorkspaceProfileId) obj);
  }

  @Override
  public Consumer andThen(Consumer consumer) {
    return Consumer.super.andThen(consumer);
  }
}
