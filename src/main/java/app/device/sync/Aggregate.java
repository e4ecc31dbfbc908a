/*
 * Contract for a group's smallest value, as a long, and its total, as an int.
 */
package app.device.sync;

public interface Aggregate {
    long getMinimum();

    int getTotal();
}
