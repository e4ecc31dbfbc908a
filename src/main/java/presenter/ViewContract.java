package presenter;

import mvp.presenter.Router;

/**
 * Adds no members of its own to Router.
 */
public interface ViewContract extends Router {

}
