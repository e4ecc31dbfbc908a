/*
 * Hilt injection base for HubsFragment. It lazily builds a FragmentComponentManager, wraps the
 * fragment's context and layout inflater, and injects the fragment on its first attach. Both
 * onAttach overloads run ensureContextWrapper and injectIfNeeded. The null check and the injected
 * flag make every later call a no-op.
 */
package com.gallarex.btbattery.ui.hubs;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import base.BaseFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import injection.HubsFragmentComponent;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

abstract class HubsFragmentHiltBase extends BaseFragment implements GeneratedComponentManagerHolder {

    // Fields
    private ContextWrapper contextWrapper;
    /**
     * volatile so that a manager assigned under the lock is fully visible to the unlocked first
     * check in componentManager.
     */
    private volatile FragmentComponentManager componentManager;
    private final Object componentLock;
    private boolean injected;

    // Constructor
    HubsFragmentHiltBase() {
        this.componentLock = new Object();
        this.injected = false;
    }

    // Methods
    private void ensureContextWrapper() {
        if (this.contextWrapper == null) {
            this.contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper = this.contextWrapper;
        // The first attach, with no wrapper yet, always passes; a reattach to a different activity
        // fails the precondition.
        boolean sameActivity = contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity;
        Preconditions.checkState(sameActivity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureContextWrapper();
        injectIfNeeded();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ensureContextWrapper();
        injectIfNeeded();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle bundle) {
        // Inflaters handed out by this fragment are built on a context wrapped by
        // FragmentComponentManager rather than the plain host context.
        return LayoutInflater.from(FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(bundle), this));
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    public final FragmentComponentManager componentManager() {
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = createComponentManager();
                }
            }
        }
        return this.componentManager;
    }

    protected FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    protected void injectIfNeeded() {
        if (!this.injected) {
            // The flag is set before the inject call, so an injection that throws is not retried
            // on a later attach.
            this.injected = true;
            ((HubsFragmentComponent) generatedComponent()).injectHubsFragment((HubsFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public Context getContext() {
        // Before attach, with neither a host context nor a wrapper, this returns null like a plain
        // fragment. Otherwise the wrapper is created if needed and returned in place of the host
        // context.
        if (super.getContext() == null && this.contextWrapper == null) {
            return null;
        }
        ensureContextWrapper();
        return this.contextWrapper;
    }
}
