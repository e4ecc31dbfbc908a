package power;

/**
 * Background upkeep of the voltmeter statistics: on while at least one voltmeter profile exists.
 */
public interface PowerManager2 {
    void enable();

    void disable();

    /**
     * Brings the statistics up to date now, as a screen that shows them opens.
     */
    void update();
}
