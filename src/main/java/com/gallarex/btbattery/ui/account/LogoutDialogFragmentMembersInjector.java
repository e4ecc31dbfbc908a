package com.gallarex.btbattery.ui.account;

import javax.inject.Provider;

public abstract class LogoutDialogFragmentMembersInjector {

    /**
     * Injects the dependency of the given {@link LogoutDialogFragment LogoutDialogFragment} instance.
     *
     * @param presenterProvider instance to be set to the field named {@code presenterProvider}
     *                          in {@code LogoutDialogFragment} instance.
     */
    public static void injectLogoutDialogDependency(LogoutDialogFragment instance,
            Provider presenterProvider) {
        // Same contract as for LoginFragment: the provider is stored as it is, and the field must
        // be visible within this package.
        instance.presenterProvider = presenterProvider;
    }
}
