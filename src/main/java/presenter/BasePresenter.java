package presenter;

import mvp.presenter.Router;

/**
 * Base of the presenters in this package; the views they attach are PageViews.
 */
public abstract class BasePresenter extends mvp.presenter.BasePresenter {

    /**
     * The router under the name these presenters read it by; set and removed with it.
     */
    protected Router contract;

    @Override
    public void setRouter(final Router pRouter) {
        super.setRouter(pRouter);
        contract = pRouter;
    }

    @Override
    public void removeRouter(final Router pRouter) {
        super.removeRouter(pRouter);
        contract = null;
    }
}
