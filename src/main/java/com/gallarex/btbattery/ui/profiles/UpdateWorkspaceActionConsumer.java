/*
 * Forwards each accepted object to UpdateWorkspaceFragment.dispatchAction after casting it to
 * UpdateWorkspaceAction, so any other type throws ClassCastException; andThen keeps the default
 * Consumer chaining.
 */
package com.gallarex.btbattery.ui.profiles;


import java.util.function.Consumer;

public final class UpdateWorkspaceActionConsumer implements Consumer {
	public final UpdateWorkspaceFragment fragment;

	public UpdateWorkspaceActionConsumer(UpdateWorkspaceFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void accept(Object action) {
		UpdateWorkspaceFragment.dispatchAction(this.fragment, (UpdateWorkspaceFragment.UpdateWorkspaceAction)action);
	}

	public Consumer andThen(Consumer consumer) {
		return Consumer.super.andThen(consumer);
	}
}
