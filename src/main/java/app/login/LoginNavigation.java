/*
 * Router for the login screen, opening the forgot-password and terms pages by URI.
 */
package app.login;

import android.net.Uri;

import presenter.ExtendedContract;

public interface LoginNavigation extends ExtendedContract {
    void openForgotPasswordPage(Uri uri);

    void openTermsPage(Uri uri);
}
