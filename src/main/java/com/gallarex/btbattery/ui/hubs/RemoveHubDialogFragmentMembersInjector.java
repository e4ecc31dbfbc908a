package com.gallarex.btbattery.ui.hubs;

import app.devices4.HubDetailPresenter;

/**
 * Injects the presenter factory into the remove hub dialog fragment through field injection.
 */
public abstract class RemoveHubDialogFragmentMembersInjector {
    public static void injectPresenter(RemoveHubDialogFragment instance, HubDetailPresenter.Factory presenterFactory) {
        instance.presenterFactory = presenterFactory;
    }
}
