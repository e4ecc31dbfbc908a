package com.gallarex.btbattery.ui.peldevik_group_details;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import dagger.hilt.android.internal.managers.g_2;

import mb.BaseFragment;

import mc.b_2;
import mc.c_2;

/**
 * Base for the group details fragment. It wraps the context and injects the fragment once on
 * attach.
 */
abstract class BaseHiltFragment extends BaseFragment implements b_2 {
  private ContextWrapper contextWrapper;

  private volatile g_2 componentManager;

  private final Object componentLock = new Object();

  private boolean injected = false;

  private void ensureContextWrapper() {
    if (contextWrapper == null) {
      contextWrapper = g_2.b(super.n1(), this);
    }
  }

  @Override
  public void I2(Activity activity) {
    super.I2(activity);
    ContextWrapper wrapper = contextWrapper;
    // Attaching again to a different activity fails this check. Instances must therefore not be
    // retained across activities.
    c_2.d(wrapper == null
    || g_2.d(wrapper) == activity, "onAttach called multiple times with different Context! " + "Hilt Fragments should not be retained.");
    ensureContextWrapper();
    injectOnce();
  }

  @Override
  public void J2(Context context) {
    super.J2(context);
    ensureContextWrapper();
    injectOnce();
  }

  @Override
  public LayoutInflater V2(Bundle savedInstanceState) {
    return LayoutInflater.from(g_2.c(super.V2(savedInstanceState), this));
  }

  @Override
  public Context n1() {
    // Returns null only before attach, when there is neither a super context nor a wrapper.
    if (super.n1() == null && contextWrapper == null) {
      return null;
    }
    ensureContextWrapper();
    return contextWrapper;
  }

  @Override
  public final Object y() {
    return getComponentManager().y();
  }

  public final g_2 getComponentManager() {
    // Double-checked locking. The volatile field makes a manager created on one thread visible to
    // all others.
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected g_2 createComponentManager() {
    return new g_2(this);
  }

  /**
   * The flag makes repeated attach calls inject only once.
   */
  protected void injectOnce() {
    if (!injected) {
      injected = true;
      ((PeldevikGroupDetailsInjector) y()).injectFragment(
          (PeldevikGroupDetailsFragment) mc.d_2.a(this));
    }
  }
}
