/*
 * Hilt setup for RemoveHubDialogFragment. It owns a lazily created FragmentComponentManager, hands
 * out a wrapped context and layout inflater, and performs member injection once, on first attach.
 * On attach the order is: the super call, then (for the Activity overload) a check that the
 * fragment is not being reattached to a different activity, then wrapper creation, then injection.
 */
package com.gallarex.btbattery.ui.hubs;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import base.BaseDialogFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import injection.RemoveHubDialogComponent;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

abstract class RemoveHubDialogHiltBase extends BaseDialogFragment implements GeneratedComponentManagerHolder {

    // Fields
    private ContextWrapper contextWrapper;
    /**
     * Created at most once: componentManager checks it without the lock, then again inside it, and
     * volatile makes the assignment visible to the unlocked check.
     */
    private volatile FragmentComponentManager componentManager;
    private final Object componentLock;
    private boolean injected;

    // Constructor
    RemoveHubDialogHiltBase() {
        this.componentLock = new Object();
        this.injected = false;
    }

    // Methods
    private void ensureContextWrapper() {
        if (this.contextWrapper == null) {
            // Created once from the host context and kept; later calls leave it unchanged.
            this.contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
        }
    }

    /**
     * Overridable factory, called only from componentManager inside the lock.
     */
    protected FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper = this.contextWrapper;
        boolean sameActivity = false;
        // No wrapper yet means a first attach, which passes; otherwise the wrapper's activity must
        // be this same activity instance.
        if (contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity) {
            sameActivity = true;
        }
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

    @Override
    public Context getContext() {
        // Returns null only while there is neither a host context nor a wrapper; once the wrapper
        // exists, it is returned even after the host context is gone.
        if (super.getContext() == null && this.contextWrapper == null) {
            return null;
        }
        ensureContextWrapper();
        return this.contextWrapper;
    }

    protected void injectIfNeeded() {
        if (!this.injected) {
            // Setting the flag first means the two onAttach overloads together inject at most
            // once.
            this.injected = true;
            ((RemoveHubDialogComponent) generatedComponent()).injectRemoveHubDialogFragment((RemoveHubDialogFragment) UnsafeCasts.unsafeCast(this));
        }
    }
}
