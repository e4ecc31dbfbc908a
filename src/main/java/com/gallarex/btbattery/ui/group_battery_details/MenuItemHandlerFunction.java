/*
 * Wraps a GroupDetailsActionCallback as a raw Function. apply casts its argument to MenuItem and
 * forwards it with the callback to the static GroupDetailsActionCallback.dispatchItem, returning
 * its result. A non-null argument of another type throws ClassCastException at the cast.
 */
package com.gallarex.btbattery.ui.group_battery_details;

import android.view.MenuItem;


import java.util.function.Function;

public final class MenuItemHandlerFunction implements Function {
    public final GroupDetailsFragment.GroupDetailsActionCallback callback;

    public MenuItemHandlerFunction(GroupDetailsFragment.GroupDetailsActionCallback groupDetailsActionCallback) {
        this.callback = groupDetailsActionCallback;
    }

    @Override
    public final Object apply(Object obj) {
        return GroupDetailsFragment.GroupDetailsActionCallback.dispatchItem(this.callback, (MenuItem) obj);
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
