/*
 * Adapts findPageIndex to a Function for Optional.flatMap: the input must be a String page key,
 * and the result is an Optional index.
 */
package com.gallarex.btbattery.ui.settings;

import java.util.function.Function;

public final class PageIndexFunction implements Function {
    public final SettingsFragment.SettingsPagerAdapter pagerAdapter;

    public PageIndexFunction(SettingsFragment.SettingsPagerAdapter pagerAdapter) {
        this.pagerAdapter = pagerAdapter;
    }

    @Override
    public final Object apply(Object obj) {
        return this.pagerAdapter.findPageIndex((String) obj);
    }
}
