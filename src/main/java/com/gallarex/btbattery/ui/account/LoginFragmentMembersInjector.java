package com.gallarex.btbattery.ui.account;

import javax.inject.Provider;

public abstract class LoginFragmentMembersInjector {

    /**
     * Injects the dependency of the given {@link LoginFragment LoginFragment} instance.
     *
     * @param presenterProvider instance to be set to the field named {@code presenterProvider}
     *                          in {@code LoginFragment} instance.
     */
    public static void injectLoginFragmentDependency(LoginFragment instance,
            Provider presenterProvider) {
        // Stores the provider itself, so no presenter is created here. The field must be visible
        // within this package for this assignment to compile.
        instance.presenterProvider = presenterProvider;
    }
}
