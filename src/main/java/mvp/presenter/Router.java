package mvp.presenter;

/**
 * Router that is attached to a <b>Presenter</b> and takes the user to other screens.
 */
public interface Router {

    /**
     * Leaves the screen this router belongs to. An activity answers it with its own finish();
     * the contracts whose screens must close declare it again without a body.
     */
    default void finish() {
    }
}
