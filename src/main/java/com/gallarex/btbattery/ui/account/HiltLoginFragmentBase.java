/*
 * Injects LoginFragment through Dagger Hilt. On attach it wraps the host context in a
 * FragmentComponentManager context wrapper, then gets the component from the lazily built manager
 * and injects this fragment once. getContext and onGetLayoutInflater return wrapped contexts
 * rather than the host's own.
 */
package com.gallarex.btbattery.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import base.BaseFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import generated.LoginFragmentComponent;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

abstract class HiltLoginFragmentBase extends BaseFragment implements GeneratedComponentManager<Object> {

	private ContextWrapper componentContext;

	private volatile FragmentComponentManager componentManager;

	private final Object componentLock = new Object();

	private boolean injected = false;

	@Override
	public Context getContext() {
		// Returns null only while detached with no wrapper yet; otherwise the wrapper is built on
		// first use and reused.
		if (super.getContext() == null && componentContext == null) {
			return null;
		} else {
			initContext();
			return componentContext;
		}
	}

	@Override
	public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
		return LayoutInflater.from(FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(savedInstanceState), this));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		ContextWrapper wrapper = componentContext;
		// Re-attaching is allowed only to the same activity; a different host throws
		// IllegalStateException here.
		Preconditions.checkState(
				wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
				"onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
		initContext();
		inject();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		initContext();
		// For one attach, both overloads may call inject, and the injected flag makes the later
		// call do nothing.
		inject();
	}

	private void initContext() {
		if (componentContext == null) {
			componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
		}
	}

	public final FragmentComponentManager getComponentManager() {
		if (componentManager == null) {
			synchronized (componentLock) {
				if (componentManager == null) {
					componentManager = createComponentManager();
				}
			}
		}
		return componentManager;
	}

	protected FragmentComponentManager createComponentManager() {
		return new FragmentComponentManager(this);
	}

	protected void inject() {
		if (!injected) {
			injected = true;
			((LoginFragmentComponent)generatedComponent()).inject((LoginFragment)UnsafeCasts.unsafeCast(this));
		}
	}

	@Override
	public final Object generatedComponent() {
		return getComponentManager().generatedComponent();
	}
}
