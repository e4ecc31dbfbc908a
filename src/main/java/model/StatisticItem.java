package model;

/**
 * One bar of a device's statistics chart: when its period ended, in epoch milliseconds, and its
 * value.
 */
public interface StatisticItem {

    long getTimestamp();

    long getValue();
}
