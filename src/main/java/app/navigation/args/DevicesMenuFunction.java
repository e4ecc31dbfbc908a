/*
 * Wraps DevicesFragment.handleMenuItem as a raw Function bound to one fragment. apply casts its
 * argument to MenuItem, so any other type throws ClassCastException. andThen and compose simply
 * defer to the interface defaults.
 */
package app.navigation.args;

import android.view.MenuItem;

import com.gallarex.btbattery.ui.devices.DevicesFragment;


import java.util.function.Function;

/**
 * Passes a menu item to the fragment's menu handler.
 */
public final class DevicesMenuFunction implements Function {
    public final DevicesFragment fragment;

    public DevicesMenuFunction(final DevicesFragment fragment) {
        this.fragment = fragment;
    }

    public Function andThen(Function function) {
        return Function.super.andThen(function);
    }

    @Override
    public Object apply(final Object item) {
        return DevicesFragment.handleMenuItem(fragment, (MenuItem) item);
    }

    public Function compose(Function function) {
        return Function.super.compose(function);
    }
}
