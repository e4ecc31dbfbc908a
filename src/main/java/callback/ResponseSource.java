package callback;

/**
 * A source of strings for registered callbacks.
 */
public interface ResponseSource {
    void addStringCallback(StringCallback callback);

    void removeStringCallback(StringCallback callback);

    /**
     * Receives each string that the source delivers to a registered callback.
     */
    interface StringCallback {
        void accept(String source);
    }
}
