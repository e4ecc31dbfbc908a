/*
 * Presenter contract that adds the callback fired when the device is selected.
 */
package app.pir.ui;

import mvp.presenter.Presenter;

public interface PirView extends Presenter {
    void onPirSelected();
}
