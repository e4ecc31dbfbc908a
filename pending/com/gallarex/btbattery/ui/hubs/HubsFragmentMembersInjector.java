package com.gallarex.btbattery.ui.hubs;

import rd.a_2;

/**
 * Injects the presenter into the hubs fragment through field injection.
 */
public abstract class HubsFragmentMembersInjector {
    public static void injectPresenter(HubsFragment instance, a_2 presenterProvider) {
        instance.presenterProvider = presenterProvider;
    }
}
