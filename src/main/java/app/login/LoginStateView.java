/*
 * Login screen view, redrawn from a full LoginViewState each time the presenter publishes.
 */
package app.login;

import presenter.ExtendedView;

public interface LoginStateView extends ExtendedView {
    void showState(LoginViewState viewState);
}
