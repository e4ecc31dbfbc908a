/*
 * Holds at most one view and one router, and refuses a second attach or set, or a detach or
 * removal of any other object.
 */
package mvp.presenter;

import java.util.Locale;

public abstract class BasePresenter implements Presenter {

    public PresenterView view;

    protected Router router;

    @Override
    public void detachView(final PresenterView pView) {
        // Compared by identity, so an equal but different view object is still rejected.
        if (view != pView) {
            throw new IllegalArgumentException(
                    String.format(Locale.ROOT,"View mismatch '%s' != '%s'", view, pView)
            );
        }
        view = null;
    }

    @Override
    public void attachView(final PresenterView pView) {
        if (view != null) {
            throw new IllegalStateException(
                    String.format(Locale.ROOT, "View already set to '%s'", view)
            );
        }
        view = pView;
        // Each attach starts with progress shown on the new view.
        view.showProgress();
    }

    @Override
    public void setRouter(final Router pRouter) {
        if (router != null) {
            throw new IllegalStateException(
                    String.format(Locale.ROOT, "Router already set to '%s'", router)
            );
        }
        router = pRouter;
    }

    @Override
    public void removeRouter(final Router pRouter) {
        // As with views, the router must be the same instance that was set.
        if (router != pRouter) {
            throw new IllegalArgumentException(
                    String.format(Locale.ROOT, "Router mismatch '%s' != '%s'", router, pRouter)
            );
        }
        router = null;
    }
}
