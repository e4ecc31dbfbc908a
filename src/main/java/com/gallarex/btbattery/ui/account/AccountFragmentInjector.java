/*
 * Writes the presenter Provider into AccountFragment.presenterProvider, which onCreate calls get
 * on.
 */
package com.gallarex.btbattery.ui.account;

import javax.inject.Provider;

public abstract class AccountFragmentInjector {

	public static void injectPresenterProvider(AccountFragment fragment, Provider presenterProvider) {
		fragment.presenterProvider = presenterProvider;
	}

}
