/*
 * Input callbacks the login screen sends to its presenter: clicks, text changes and the sync
 * toggle.
 */
package app.login;

import presenter.StateContract;

public interface LoginView extends StateContract {
    void onTermsClick();

    void onLoginClick();

    void onForgotPasswordClick();

    void onUsernameChanged(String username);

    void onPasswordChanged(String password);

    void setSyncAllowed(boolean b);
}
