package app.device3;

import presenter.ViewContract;

/**
 * The contract of a screen the presenter tells when its work is done.
 */
public interface ReadyView extends ViewContract {
    /**
     * The screen's work is done; a dialog closes.
     */
    default void notifyReady() {
        dismissDialog();
    }
}
