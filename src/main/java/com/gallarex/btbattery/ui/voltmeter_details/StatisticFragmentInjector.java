/*
 * Stores the HistoryPresenter factory in componentBuilder, which
 * VoltmeterStatisticFragment.onCreate uses to build its presenter.
 */
package com.gallarex.btbattery.ui.voltmeter_details;

import app.voltmeter.history.HistoryPresenter;

public abstract class StatisticFragmentInjector {
    public static void injectComponent(VoltmeterStatisticFragment target, HistoryPresenter.Factory componentFactory) {
        target.componentBuilder = componentFactory;
    }
}
