package app.beldador;

import mvp.presenter.Presenter;
import mvp.presenter.Router;

/**
 * Actions the recharge-reboot screen forwards to its presenter.
 */
public interface BeldaDorController extends Presenter {
    void terminate();
    void onBackPressed();

    /**
     * The wizard screen attaches and detaches itself as the presenter's router under these names.
     */
    default void attachNavigator(Router navigator) {
        setRouter(navigator);
    }

    default void detachNavigator(Router navigator) {
        removeRouter(navigator);
    }
}
