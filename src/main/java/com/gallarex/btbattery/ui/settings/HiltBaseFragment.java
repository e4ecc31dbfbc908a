/*
 * Provides Hilt wiring for a preference fragment: on attach it wraps the context, builds the
 * component manager lazily and injects the fragment once through the generated component.
 * getContext and the layout inflater both hand out wrapped contexts, so views and lookups go
 * through them.
 */
package com.gallarex.btbattery.ui.settings;

import app.settings.ui.BasePreferenceFragment;
import app.settings.ui.SettingsItemListener;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

abstract class HiltBaseFragment extends BasePreferenceFragment  implements GeneratedComponentManager<Object> {
    private ContextWrapper contextWrapper;
    /**
     * Guards the one-time creation of managerInstance; the field is volatile so that the unlocked
     * first read in componentManager sees a fully built manager.
     */
    private final Object componentLock;
    private volatile FragmentComponentManager managerInstance;
    /**
     * Makes inject run once per instance, although both onAttach variants call it.
     */
    private boolean injected;

    HiltBaseFragment() {
        this.componentLock = new Object();
        this.injected = false;
    }

    private void ensureContextWrapper() {
        if (this.contextWrapper == null) {
            this.contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper = this.contextWrapper;
        // Fails when the fragment is attached again to a different activity, because the existing
        // wrapper still points at the first one.
        Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        this.ensureContextWrapper();
        this.inject();
    }

    @Override
    public void onAttach(Context context) {
        // super.onAttach runs first so that super.getContext() is set before the wrapper is built
        // around it.
        super.onAttach(context);
        this.ensureContextWrapper();
        this.inject();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        return LayoutInflater.from(FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(savedInstanceState), this));
    }

    public final FragmentComponentManager componentManager() {
        if (this.managerInstance == null) {
            synchronized(this.componentLock) {
                if (this.managerInstance == null) {
                    this.managerInstance = this.createComponentManager();
                }
            }
        }

        return this.managerInstance;
    }

    protected FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    /**
     * The cast requires this instance to be a GeneralSettingsFragment, so any other subclass
     * throws ClassCastException here.
     */
    protected void inject() {
        if (!this.injected) {
            this.injected = true;
            ((SettingsItemListener) generatedComponent()).onSettingsItem((GeneralSettingsFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public Context getContext() {
        // Returns null only while there is neither a base context nor a wrapper; once wrapped, the
        // wrapper is returned even if the base context is gone.
        if (super.getContext() == null && this.contextWrapper == null) {
            return null;
        } else {
            this.ensureContextWrapper();
            return this.contextWrapper;
        }
    }

    @Override
    public final Object generatedComponent() {
        return this.componentManager().generatedComponent();
    }
}
