/*
 * Adapts GroupDetailsFragment.dispatchMenuItem to a raw Function. apply casts its argument to
 * MenuItem, passes it with the stored fragment, and returns the result unchanged; andThen and
 * compose are the interface defaults.
 */
package com.gallarex.btbattery.ui.group_battery_details;

import android.view.MenuItem;


import java.util.function.Function;

public final class GroupMenuItemFunction implements Function {
    public final GroupDetailsFragment fragment;

    public GroupMenuItemFunction(GroupDetailsFragment groupDetailsFragment) {
        this.fragment = groupDetailsFragment;
    }

    @Override
    public final Object apply(Object obj) {
        return GroupDetailsFragment.dispatchMenuItem(this.fragment, (MenuItem) obj);
    }

    @Override
    public Function andThen(Function function) {
        return Function.super.andThen(function);
    }

    @Override
    public Function compose(Function function) {
        return Function.super.compose(function);
    }
}
