/*
 * Injects dependencies into the MainActivity subclass through Dagger Hilt. The constructor
 * registers a context-available listener, and when it fires, inject asks the lazily built
 * ActivityComponentManager for its component and passes this activity to ActivityInjector.inject.
 * The injected flag limits that to one call per instance.
 */
package com.gallarex.btbattery.ui;

import android.content.Context;

import base.BaseActivity;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import app.battery.wizard.ActivityInjector;

abstract class BaseMainActivity extends BaseActivity implements GeneratedComponentManager<Object> {

	/**
	 * Volatile so the double-checked locking in getComponentManager sees a fully built manager
	 * without taking the lock on every call.
	 */
	private volatile ActivityComponentManager componentManager;

	private final Object componentLock = new Object();

	private boolean injected = false;

	BaseMainActivity() {
		setupInjection();
	}

	private void setupInjection() {
		addOnContextAvailableListener(
				new OnContextAvailableListener() {
					@Override
					public void onContextAvailable(Context context) {
						inject();
					}
				});
	}

	public final ActivityComponentManager getComponentManager() {
		if (componentManager == null) {
			synchronized (componentLock) {
				if (componentManager == null) {
					componentManager = createComponentManager();
				}
			}
		}
		return componentManager;
	}

	protected ActivityComponentManager createComponentManager() {
		return new ActivityComponentManager(this);
	}

	protected void inject() {
		if (!injected) {
			// Set before injecting, so a repeated call skips the injection.
			injected = true;
			((ActivityInjector)generatedComponent()).inject((MainActivity)UnsafeCasts.unsafeCast(this));
		}
	}

	@Override
	public final Object generatedComponent() {
		return getComponentManager().generatedComponent();
	}
}
