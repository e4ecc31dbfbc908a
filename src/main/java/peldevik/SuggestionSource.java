package peldevik;

import app.braromex.IntPair;

import component.Component;

/**
 * Implementations are Components. VoltageTypeMonitor registers its listeners in start2 and clears
 * its cached state in stop.
 */
public interface SuggestionSource extends Component {

    /**
     * Returns the Peldevik suggestion if it is currently available.
     *
     * @param id the Peldevik's ID
     * @return the pair of the system voltage type and the suggested voltage type
     */
    IntPair getSuggestion(String id);

    /**
     * Adds the specified Peldevik suggestion observer.
     *
     * @param listener the suggestion observer to add.
     */
    void addListener(SuggestionObserver listener);

    /**
     * Removes the specified Peldevik suggestion observer.
     *
     * @param listener the suggestion observer to remove.
     */
    void removeListener(SuggestionObserver listener);

    /**
     * In VoltageTypeMonitor, observers are called synchronously on the thread that changed the
     * suggestion, and they receive null on removal.
     */
    interface SuggestionObserver {

        /**
         * Issued when the suggestion is changed for the Peldevik.
         *
         * @param id         the Peldevik ID
         * @param suggestion the pair of the system voltage type and the suggested voltage type, or null if removed
         */
        void onSuggestionChanged(String id, IntPair suggestion);
    }
}
