package presenter;

/**
 * Fixes the view type to PageView for all presenters in this package.
 */
public abstract class BasePresenter extends mvp.presenter.BasePresenter<PageView> {

}
