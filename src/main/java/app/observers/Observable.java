/*
 * Registry contract for observers told of integer value changes.
 */
package app.observers;

public interface Observable {
    interface Observer {
        void onValueChanged(int value);
    }

    void addObserver(Observer observer);

    void removeObserver(Observer observer);
}
