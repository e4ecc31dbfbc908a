package mvp.presenter;

/**
 * Router that is attached to a <b>Presenter</b> and takes the user to other screens.
 */
public interface Router {

}
