package presenter;

import mvp.presenter.Router;

/**
 * Adds dismissDialog to Router: a screen shown as a dialog closes it there; other screens have none.
 */
public interface ViewContract extends Router {
    default void dismissDialog() {
    }

    /**
     * Shows the presenter's data again after it changed; a screen with nothing to reload has none.
     */
    default void refresh() {
    }
}
