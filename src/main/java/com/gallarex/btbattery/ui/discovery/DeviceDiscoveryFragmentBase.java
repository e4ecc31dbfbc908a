/*
 * Wires the discovery fragment into Hilt's dependency injection. The fragment's context is wrapped
 * in a component-aware ContextWrapper on first attach, and that wrapper is returned by getContext
 * from then on. A FragmentComponentManager is created lazily under a lock and supplies the
 * component. The fragment is injected exactly once, from whichever onAttach overload runs first.
 */
package com.gallarex.btbattery.ui.discovery;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import base.BaseFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

import discovery.DeviceDiscoveryInjector;

abstract class DeviceDiscoveryFragmentBase extends BaseFragment implements GeneratedComponentManagerHolder {
    /**
     * Created on first attach and then reused, so every later getContext call returns the same
     * wrapper.
     */
    private ContextWrapper componentContext;
    private final Object componentLock = new Object();

    /**
     * Volatile so the double-checked creation in componentManager publishes a fully built
     * manager.
     */
    private volatile FragmentComponentManager componentManager;
    /**
     * Never reset, so re-attaching the same instance does not inject it a second time.
     */
    private boolean injected = false;

    private void ensureComponentContext() {
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper = componentContext;
        // Passes on the first attach, when no wrapper exists yet. It fails only when a later
        // attach targets a different activity than the one the wrapper was built for.
        Preconditions.checkState(
                contextWrapper == null
                        || FragmentComponentManager.findActivity(contextWrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");
        ensureComponentContext();
        injectOnce();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureComponentContext();
        injectOnce();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // Views inflated through this inflater see the component-aware context rather than the
        // plain host context.
        return LayoutInflater.from(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public Context getContext() {
        // Before the fragment is attached there is no host context to wrap, so this returns null
        // instead of building a wrapper.
        if (super.getContext() == null && componentContext == null) {
            return null;
        }
        ensureComponentContext();
        return componentContext;
    }


    public final FragmentComponentManager componentManager() {
        // Double-checked locking, so concurrent first calls build only one manager.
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

    protected void injectOnce() {
        if (!injected) {
            // The flag is set before injecting, so both onAttach overloads can call this and
            // injection still happens once.
            injected = true;
            ((DeviceDiscoveryInjector) generatedComponent())
                    .inject((DeviceDiscoveryFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }
}
