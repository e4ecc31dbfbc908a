package polling;

/**
 * Periodic work that runs only while started: start schedules it, stop cancels it.
 */
public interface PollTrigger {

    void start();

    void stop();
}
