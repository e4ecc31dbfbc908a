package app.beldador;

import mvp.presenter.Presenter;

/**
 * Actions the recharge-reboot screen forwards to its presenter.
 */
public interface BeldaDorController extends Presenter {
    void terminate();
    void onBackPressed();
}
