/*
 * Static setters that write each dependency straight into a field of PollingBroadcastReceiver: the
 * controller, the subscription holder as pollTasks, the stats source as statsCollector and the
 * stats handler as statsReset. Each call overwrites the field without checking for null.
 */
package com.gallarex.btbattery.services;

import app.stats.StatsSource;
import app.stats.StatsHandler;

public abstract class PollingReceiverInjector {
    public static void injectFirstDependency(PollingBroadcastReceiver receiver, PollingController controller) {
        receiver.controller = controller;
    }
    public static void injectSecondDependency(PollingBroadcastReceiver receiver, SubscriptionHolder holder) {
        receiver.pollTasks = holder;
    }
    public static void injectThirdDependency(PollingBroadcastReceiver receiver, StatsSource provider) {
        receiver.statsCollector = provider;
    }
    public static void injectFourthDependency(PollingBroadcastReceiver receiver, StatsHandler commitService) {
        receiver.statsReset = commitService;
    }
}
