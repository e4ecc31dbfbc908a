/*
 * Receives the collector's idle, active, completion, reset and failure notifications.
 */
package app.stats;

public interface StatsHandler {
    void onIdle();
    void onActive();
    void onComplete();
    void onReset();
    void onFailure();
}
