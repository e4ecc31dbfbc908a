/*
 * Router for the account screen, offering only back navigation.
 */
package app.login;

import presenter.ViewContract;

public interface AccountNavigation extends ViewContract {
    void navigateBack();
}
