/*
 * Links Optional.ifPresent in SuggestionCheckCallback.visitController to dispatchSuggestion,
 * pairing the found alert with the stored device ID.
 */
package peldevik;

import app.braromex.FaultCode;

import java.util.function.Consumer;

public final class SuggestionConsumer implements Consumer {
    public final SuggestionCheckCallback callback;
    public final String deviceName;

    public SuggestionConsumer(SuggestionCheckCallback callback, String deviceName) {
        this.callback = callback;
        this.deviceName = deviceName;
    }

    @Override
    public final void accept(Object item) {
        // This cast is needed because Consumer is used as a raw type, so an item that is not a
        // FaultCode throws ClassCastException.
        SuggestionCheckCallback.dispatchSuggestion(this.callback, this.deviceName, (FaultCode) item);
    }
}
