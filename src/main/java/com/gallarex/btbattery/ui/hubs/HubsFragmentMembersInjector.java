package com.gallarex.btbattery.ui.hubs;

import javax.inject.Provider;

/**
 * Injects the presenter into the hubs fragment through field injection.
 */
public abstract class HubsFragmentMembersInjector {
    public static void injectPresenter(HubsFragment instance, Provider presenterProvider) {
        instance.presenterProvider = presenterProvider;
    }
}
