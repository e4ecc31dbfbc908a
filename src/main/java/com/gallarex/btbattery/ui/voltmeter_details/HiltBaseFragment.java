/*
 * Supplies field injection for VoltmeterStatisticFragment through Hilt's FragmentComponentManager.
 * On attach it wraps the host context in a component-aware ContextWrapper, then injects the
 * fragment once by casting the generated component to StatisticFragmentEntryPoint. getContext and
 * onGetLayoutInflater hand out wrapped contexts, so code reading this fragment's context or
 * inflating its views sees the component. The component manager is built lazily under a lock, and
 * every later generatedComponent call reuses it.
 */
package com.gallarex.btbattery.ui.voltmeter_details;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import generated.StatisticFragmentEntryPoint;

import injection.Casts;
import injection.Checks;
import injection.GeneratedComponentSource;

import base.BaseFragment;

abstract class HiltBaseFragment extends BaseFragment implements GeneratedComponentSource {

    /**
     * Guards the one-time creation of componentManager in getComponentManager.
     */
    private final Object componentLock = new Object();
    private ContextWrapper componentContext;
    /**
     * volatile so the unlocked first null check in getComponentManager sees a fully built manager.
     */
    private volatile FragmentComponentManager componentManager;
    /**
     * Never reset, so once injection has run, later attaches of the same instance skip it.
     */
    private boolean injected = false;

    /**
     * Creates the wrapper from the base context only once; later calls keep the first wrapper,
     * which is why onAttach(Activity) checks which activity that wrapper belongs to.
     */
    private void ensureComponentContext() {
        if (componentContext == null) {
            componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        ContextWrapper wrapper = componentContext;
        // A wrapper left from an earlier attach must belong to the same activity; a fragment
        // attached again to a different activity fails here instead of keeping a wrapper over the
        // old one.
        Checks.checkState(
                wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        );

        // Both attach overloads end with these two calls; ensureComponentContext and the injected
        // flag turn any repeat into a no-op.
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
        LayoutInflater baseInflater = super.onGetLayoutInflater(savedInstanceState);

        // Wraps the inflater itself, so views inflated for this fragment get a context tied to the
        // fragment's component.
        return LayoutInflater.from(
                FragmentComponentManager.createContextWrapper(baseInflater, this)
        );
    }

    @Override
    public Context getContext() {
        // Returns null only when there is neither a base context nor a wrapper, as before the
        // first attach; once a wrapper exists it is returned even if the base context is gone.
        if (super.getContext() == null && componentContext == null) {
            return null;
        } else {
            ensureComponentContext();
            return componentContext;
        }
    }

    /**
     * Double-checked locking: the usual path reads the volatile field without locking, and only
     * callers that find it null contend for componentLock.
     */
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

    /**
     * Subclasses may override this to supply a different manager; getComponentManager calls it at
     * most once per instance.
     */
    protected FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    protected void injectOnce() {
        // The flag is set before the injection call, so an injection that throws is not retried on
        // a later attach.
        if (!injected) {
            injected = true;

            ((StatisticFragmentEntryPoint) generatedComponent())
                    .injectVoltmeterStatisticFragment((VoltmeterStatisticFragment) Casts.unsafeCast(this));
        }
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }
}
