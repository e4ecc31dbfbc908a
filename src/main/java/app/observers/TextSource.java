/*
 * Registry contract for listeners told when a text value changes.
 */
package app.observers;

public interface TextSource {
    interface TextListener {
        void onTextChanged(String newText);
    }

    void addListener(TextListener listener);

    void removeListener(TextListener listener);
}
