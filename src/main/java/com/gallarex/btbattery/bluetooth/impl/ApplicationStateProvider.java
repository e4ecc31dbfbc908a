/*
 * Tracks whether the given LifecycleOwner is resumed and tells registered observers when that
 * changes. It stores 1 for foreground and 0 for background. A lifecycle observer attached in the
 * constructor feeds onResume and onPause into updateForegroundState, which notifies only on a real
 * change. The state is first read from the lifecycle when an observer is added, unless a resume or
 * pause event has already set it.
 */
package com.gallarex.btbattery.bluetooth.impl;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import logging.Logger2;
import app.observers.Observable;

public final class ApplicationStateProvider implements Observable {

    private final LifecycleOwner lifecycleOwner;
    /**
     * Copy-on-write, so observers can be added or removed while notifyListeners iterates; the loop
     * walks a snapshot.
     */
    private final Collection<Observable.Observer> listeners;
    /**
     * Null until the first observer is added or the first resume or pause event arrives.
     */
    private Integer foregroundState;

    private class ForegroundAppObserver implements DefaultLifecycleObserver {

        @Override
        public void onResume(LifecycleOwner owner) {
            ApplicationStateProvider.this.updateForegroundState(1);
        }

        @Override
        public void onPause(LifecycleOwner owner) {
            ApplicationStateProvider.this.updateForegroundState(0);
        }
    }

    // Reads the current lifecycle state once, before the first observer is added
    private void initForegroundState() {
        if (this.foregroundState != null) {
            return;
        }
        this.foregroundState = this.lifecycleOwner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED) ? 1 : 0;
    }

    private void notifyListeners() {
        for (Observable.Observer l : this.listeners) {
            l.onValueChanged(this.foregroundState);
        }
    }

    private void updateForegroundState(int state) {
        // A first event with no prior state is only recorded, because the check below then finds
        // no change, so nobody is notified.
        if (this.foregroundState == null) {
            this.foregroundState = state;
        }
        if (this.foregroundState != state) {
            this.foregroundState = state;
            Logger2.tag("app_fg_state").debug("Application state is %s",
                    foregroundState == 1 ? "foreground" : "background");
            notifyListeners();
        }
    }

    @Override
    public void addObserver(Observable.Observer observer) {
        initForegroundState();
        this.listeners.add(observer);
    }

    @Override
    public void removeObserver(Observable.Observer observer) {
        this.listeners.remove(observer);
    }

    public ApplicationStateProvider(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
        this.listeners = new CopyOnWriteArrayList<>();
        lifecycleOwner.getLifecycle().addObserver(new ForegroundAppObserver());
    }
}
