/*
 * View side of the account screen, receiving the whole state to render.
 */
package app.login;

import presenter.ExtendedView;

public interface AccountStateView extends ExtendedView {
    void showState(AccountContract state);
}
