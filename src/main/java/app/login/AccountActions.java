/*
 * Presenter-side actions for the account screen: a single submit callback.
 */
package app.login;

import mvp.presenter.Presenter;

public interface AccountActions extends Presenter {
    void onSubmit();
}
