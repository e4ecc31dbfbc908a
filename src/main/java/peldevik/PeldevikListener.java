package peldevik;

import app.braromex.FaultCode;

/**
 * VoltageTypeMonitor calls onSuggestionUpdated with the battery alert and onSuggestionRemoved when
 * a stored suggestion is dropped.
 */
public interface PeldevikListener {

    void onControllerAdded(String id);

    /**
     * Called when the suggestion for the Peldevik is removed.
     *
     * @param id the device ID
     */
    void onSuggestionRemoved(String id);

    void onControllerRemoved(String id);

    /**
     * Called with the battery alert when a suggestion for the Peldevik is detected, updated or refreshed.
     *
     * @param id     the device ID
     * @param status the current fault status
     */
    void onSuggestionUpdated(String id, FaultCode status);

    void onSuggestionCleared(String id);
}
