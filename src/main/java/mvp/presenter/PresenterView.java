package mvp.presenter;

/**
 * View that is attached to a <b>Presenter</b> and displays its state.
 */
public interface PresenterView {

    void showMessage(final String message);

    void showError(final Throwable throwable);

    /**
     * BasePresenter.attachView calls this immediately after storing the view.
     */
    void showProgress();

    void hideProgress();

}
