package presenter;

/**
 * Base of the presenters in this package; the views they attach are PageViews.
 */
public abstract class BasePresenter extends mvp.presenter.BasePresenter {

}
