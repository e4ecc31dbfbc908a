package mvp.presenter;

/**
 * Presenter to which a <b>View</b> and a <b>Router</b> are attached.
 */
public interface Presenter {

    /**
     * Pass the instance that was attached; BasePresenter compares by identity and throws
     * otherwise.
     */
    void detachView(final PresenterView view);

    void attachView(final PresenterView view);

    void setRouter(final Router router);

    void removeRouter(final Router router);
}
