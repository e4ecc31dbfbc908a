/*
 * Gives a dialog fragment a Hilt component and injects it when the fragment attaches. Both
 * onAttach overloads first build a context wrapper around the host context and then inject once.
 * getContext and onGetLayoutInflater hand out wrapped contexts, so inflated views see the same
 * component. The component manager is created lazily on first use and published to other threads
 * through a volatile field.
 */
package com.gallarex.btbattery.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.Nullable;

import base.BaseDialogFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import di.FragmentComponent;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

abstract class HiltComponentFragment extends BaseDialogFragment implements GeneratedComponentManagerHolder {

    // Created lazily in componentManager() with double-checked locking on componentLock.
    private volatile FragmentComponentManager componentManagerInstance;

    /**
     * Private lock, so no outside code can synchronize on it and stall creation of the manager.
     */
    private final Object componentLock = new Object();

    /**
     * Set once by initContextWrapper and never cleared in this class, so getContext keeps
     * returning it after the first attach.
     */
    private ContextWrapper componentContext;

    /**
     * Prevents double injection: AndroidX onAttach(Context) calls onAttach(Activity) when the host
     * has an activity, and both paths call injectIfNeeded.
     */
    private boolean injected = false;

    private void initContextWrapper() {
        if (componentContext == null) {
            // Uses super.getContext() because the overridden getContext calls back into this
            // method.
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
        }
    }

    /**
     * Creates the component manager for this fragment.
     */
    protected FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    /**
     * Injects this fragment once; later calls do nothing.
     */
    protected void injectIfNeeded() {
        if (!injected) {
            // Set before injecting, so an injection that throws is not retried on a later attach.
            injected = true;
            ((FragmentComponent) generatedComponent())
                    .injectLogoutDialogFragment(UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrappedContext = this.componentContext;
        // An existing wrapper must belong to this same activity; reattaching a retained fragment
        // to a new activity fails here instead of reusing a stale wrapper.
        Preconditions.checkState(wrappedContext == null
                || FragmentComponentManager.findActivity(wrappedContext) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments"
                + " should not be retained.");
        initContextWrapper();
        injectIfNeeded();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initContextWrapper();
        injectIfNeeded();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        return LayoutInflater.from(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    @Nullable
    public Context getContext() {
        // Returns null only when neither the host context nor the wrapper exists; once the wrapper
        // is built it is returned even after the host context is gone.
        if (super.getContext() == null && componentContext == null) {
            return null;
        }
        initContextWrapper();
        return componentContext;
    }

    /**
     * Returns the generated component.
     */
    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    public final FragmentComponentManager componentManager() {
        if (componentManagerInstance == null) {
            synchronized (componentLock) {
                if (componentManagerInstance == null) {
                    componentManagerInstance = createComponentManager();
                }
            }
        }
        return componentManagerInstance;
    }
}
