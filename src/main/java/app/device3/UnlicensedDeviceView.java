/*
 * Presenter contract notified with a name when a device is selected.
 */
package app.device3;

import mvp.presenter.Presenter;

public interface UnlicensedDeviceView extends Presenter {
  void onDeviceSelected(String name);
}
