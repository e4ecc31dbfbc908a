/*
 * Adds Hilt injection to DevicesFragment. On attach, the host context is wrapped, and the lazily
 * built component is cast to the imported injector type so it can inject into this instance.
 * getContext hands out that same wrapper, and layout inflation builds its own wrapper around the
 * inflater. The component manager is created once under a lock, and the injected flag limits
 * injection to one run per instance.
 */
package com.gallarex.btbattery.ui.devices;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;

import app.navigation.args.DevicesFragmentInjector;

import base.BaseFragment;

abstract class DevicesFragmentHiltBase extends BaseFragment implements GeneratedComponentManager<Object> {
	private ContextWrapper contextWrapper;
	/**
	 * Volatile so that the unlocked null check in getComponentManager sees a manager that another
	 * thread has already published.
	 */
	private volatile FragmentComponentManager componentManager;
	private final Object componentLock = new Object();
	private boolean injected = false;

	private void ensureContextWrapper() {
		if (this.contextWrapper == null) {
			this.contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
		}

	}

	protected FragmentComponentManager createComponentManager() {
		return new FragmentComponentManager(this);
	}

	// Injects the fragment's dependencies only once.
	protected void injectIfNeeded() {
		if (!this.injected) {
			// Both onAttach overloads call this method, and the flag is set before injecting, so a
			// second call in the same attach does nothing.
			this.injected = true;
			((DevicesFragmentInjector)this.generatedComponent()).injectInto((DevicesFragment)UnsafeCasts.unsafeCast(this));
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		ContextWrapper contextWrapper = this.contextWrapper;
		// The first attach passes because the wrapper is still null. A later attach fails if the
		// wrapper was built for a different activity than the one now given.
		Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
		this.ensureContextWrapper();
		this.injectIfNeeded();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.ensureContextWrapper();
		this.injectIfNeeded();
	}

	@Override
	public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
		LayoutInflater localInflater = super.onGetLayoutInflater(savedInstanceState);
		// Wrapping the inflater lets inflated views be created through a Hilt-aware context
		// instead of the plain one.
		return LayoutInflater.from(FragmentComponentManager.createContextWrapper(localInflater, this));
	}

	@Override
	public Context getContext() {
		// When the fragment is not attached, this returns null as a plain fragment would.
		if (super.getContext() == null) {
			return null;
		}
		// The wrapper is built lazily, so this call may be the one that creates it from the
		// attached context.
		this.ensureContextWrapper();
		return this.contextWrapper;
	}

	@Override
	public final Object generatedComponent() {
		return this.getComponentManager().generatedComponent();
	}

	public final FragmentComponentManager getComponentManager() {
		if (this.componentManager == null) {
			// Double-checked locking: the second null check inside the lock stops two threads that
			// both saw null from each creating a manager.
			synchronized(this.componentLock) {
				if (this.componentManager == null) {
					this.componentManager = this.createComponentManager();
				}
			}
		}

		return this.componentManager;
	}
}
