/*
 * Adapts GroupDetailsFragment.createLoaderFor to a raw java.util.function.Function. apply casts
 * its argument to String, passes it with the stored fragment and MainApplication, and returns that
 * method's result unchanged. A non-null argument of another type throws ClassCastException;
 * andThen and compose use the interface defaults.
 */
package com.gallarex.btbattery.ui.group_battery_details;

import com.gallarex.btbattery.MainApplication;


import java.util.function.Function;

public final class GroupFragmentLookupFunction implements Function {
    public final GroupDetailsFragment fragment;
    public final MainApplication application;

    public GroupFragmentLookupFunction(GroupDetailsFragment groupDetailsFragment, MainApplication mainApplication) {
        this.fragment = groupDetailsFragment;
        this.application = mainApplication;
    }

    @Override
    public final Object apply(Object obj) {
        return GroupDetailsFragment.createLoaderFor(this.fragment, this.application, (String) obj);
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
